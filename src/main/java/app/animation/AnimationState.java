/*
 * Holds the shared state of one angle animation: the start angle, the goal and the latest computed
 * angle, plus the fling velocity. Animators write current into it and then call back the view,
 * which is held only weakly.
 */
package app.animation;

import android.view.View;

import java.lang.ref.WeakReference;

public class AnimationState
{
    public interface AnimationView
    {
        View getView();

        void onAngleChanged(float angle);

        void refresh();
    }

    public WeakReference<AnimationView> view;
    public ViewAnimation animation;
    public double target;
    public double before;
    public double current;
    public double initialVelocity=0;
    public double lastAddTime;

    public AnimationState(double angle)
    {
        this.before = angle;
        this.target = this.before;
        this.current = before;
    }

    public int sign(double x)
    {
        // Zero counts as positive, so sign(0) returns 1 rather than 0.
        return x<0 ? -1 :  1;
    }
}
