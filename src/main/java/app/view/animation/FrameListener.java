/*
 * Receives the current time in seconds on each animation frame.
 */
package app.view.animation;

public interface FrameListener {
    public void onFrame(double time);
}
