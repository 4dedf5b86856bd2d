/*
 * Animates a slide-up panel closing: each frame sets the panel's scale to one minus progress and
 * relayouts it. When the animation ends, the panel's animating flag is cleared and its listener is
 * notified once.
 */
package app.ui;

import android.view.animation.LinearInterpolator;

import app.animation.ViewAnimation;
import app.common.Logger2;

public class SlideUpAnimation extends ViewAnimation {
    public final SlideUpPanel presenter;

    public SlideUpAnimation(SlideUpPanel presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onUpdate(float p) {
        // A linear interpolator returns progress unchanged, so at p = 0.25 the scale is 0.75.
        float scaleFactor = new LinearInterpolator().getInterpolation(p);
        presenter.scale = 1 - scaleFactor;
        presenter.requestLayout();
    }

    @Override
    public void onFinished(boolean didEndNormally) {
        Logger2.shared.logError("SlideUpPresenter", "--startTapAnimation: onAnimationEnd, " +
                "didEndNormally=" + didEndNormally);
        presenter.animating = false;
        if (presenter.listener != null) {
            presenter.listener.onPanelClosed(presenter);
            // Clearing the listener stops a second notification and makes the panel stop consuming
            // touches.
            presenter.listener = null;
        }
    }
}
