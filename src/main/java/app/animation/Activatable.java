/*
 * Declares a pair of callbacks for activation and deactivation.
 */
package app.animation;

public interface Activatable {
    public void onActivate();
    public void onDeactivate();
}
