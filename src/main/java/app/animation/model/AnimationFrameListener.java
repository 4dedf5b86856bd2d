/*
 * Receives animation progress, from 0 to 1, on each AnimationDriver step.
 */
package app.animation.model;

public interface AnimationFrameListener {
    void onFrame(double progress);
}
