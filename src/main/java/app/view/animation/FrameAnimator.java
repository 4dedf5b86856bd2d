/*
 * Drives per-frame callbacks on a view until a stop time. FrameTask calls the listener with the
 * current time in seconds and reposts itself while mStopTime is still ahead. A task that is no
 * longer the current frameTask returns at once, so replacing that field stops an older loop.
 */
package app.view.animation;

import android.view.View;

import app.view.compat.ViewCompatHelpers;

public final class FrameAnimator {

    public FrameListener listener;
    public volatile FrameTask frameTask;
    public View mView;
    public double mStopTime;

    public final class FrameTask implements Runnable {
        @Override
        public void run() {
            if (frameTask != this) {
                return;
            }

            double currentTime = ViewCompatHelpers.currentTimeSeconds();

            if (listener != null) listener.onFrame(currentTime);

            if (mStopTime > currentTime) {
                mView.postOnAnimation(this);
            } else {
                // Clearing the field marks the loop finished once the stop time has passed.
                frameTask = null;
            }
        }
    }
}
