/*
 * A frame-driven animation base. start records a start time in seconds and posts a FrameCallback
 * on the view's animation step. Each frame computes a clamped progress, calls onUpdate, and
 * reposts itself until progress reaches 1, when it calls onFinished(true). cancel clears the
 * running flag and calls onFinished(false). A callback that finds the flag cleared stops without
 * reposting.
 */
package app.animation;

import android.view.View;
import android.view.animation.AnimationUtils;

public abstract class ViewAnimation {

    /**
     * In seconds, to match startTime.
     */
    public double duration;

    public volatile boolean running;

    public View view;

    public double startTime;

    public abstract void onFinished(boolean finished);

    public abstract void onUpdate(float p);

    public ViewAnimation() {
    }

    public ViewAnimation(double duration) {
        this.duration = duration;
    }

    /**
     * Cosine ease-in-out: p = 0 gives 0.5 + cos(π)/2 = 0, p = 0.5 gives 0.5, and p = 1 gives 1.
     */
    public static float easeInOut(float p) {
        return 0.5f + (float)(Math.cos((p + 1) * Math.PI) / 2);
    }

    public void cancel() {
        if (running) {
            running = false;
            onFinished(false);
        }
    }

    public ViewAnimation start(View view) {
        // Milliseconds are converted to seconds so that elapsed time and duration share a unit.
        startTime = AnimationUtils.currentAnimationTimeMillis() / 1000.0;
        running = true;
        this.view = view;
        view.postOnAnimation(new FrameCallback());
        return this;
    }

    public float progress(){
        // A stopped or cancelled animation reports 0; otherwise elapsed time over duration,
        // clamped to 0..1.
        if (!running) {
            return 0f;
        }
        double elapsed = (AnimationUtils.currentAnimationTimeMillis() / 1000.0) - startTime;
        return (float)Math.min(1, Math.max(0, elapsed / duration));
    }

    public class FrameCallback implements Runnable {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            float p = progress();
            onUpdate(p);
            if (p >= 1.0f) {
                running = false;
                // The view reference is dropped once the run completes.
                view = null;
                onFinished(true);
            } else {
                view.postOnAnimation(this);
            }
        }
    }
}
