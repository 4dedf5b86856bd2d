package app.animation;

import android.view.View;

import java.lang.ref.WeakReference;

public class AnimationState
{
    public interface AnimationView
    {
        View getView();

        void setRotation(float angle);

        void refresh();
    }

    public WeakReference<AnimationView> view;
    public ViewAnimation animator;
    public double angleTarget;
    public double angleBefore;
    public double currentAngle;
    public double velocity=0;
    public double lastValue;

    public AnimationState(double angle)
    {
        this.angleBefore = angle;
        this.angleTarget = this.angleBefore;
        this.currentAngle = angleBefore;
    }

    public int sign(double x)
    {
        return x<0 ? -1 :  1;
    }
}
