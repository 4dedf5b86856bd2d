/*
 * Contract for an object driven by a progress value that also reports its ScrollMetrics state.
 */
package app.animation.model;

public interface AnimationTarget {

    void setProgress(double progress);

    ScrollMetrics getState();
}
