package app.animation;

public class FlingAnimator extends ViewAnimation
{
    public final AnimationState mState;
    public final double mtarget;


    public FlingAnimator(AnimationState state, double target)
    {
        mState = state;
        mtarget = target;
    }


    @Override
    public void onFinished(boolean aborted)
    {
        mState.view.get().refresh();
    }

    @Override
    public void onUpdate(float progress)
    {
        double flatProgress = progress*mtarget;
        double slope = 1.75*Math.abs(mState.velocity);
        double deltaFrom = (mtarget-Math.abs(mState.velocity)/slope);

        // constant velocity first, then a quadratic slow-down past deltaFrom
        mState.currentAngle = mState.angleBefore+ (flatProgress>deltaFrom ? (mState.velocity*flatProgress-0.5*slope*mState.sign(mState.velocity) * (flatProgress - deltaFrom) * (flatProgress - deltaFrom)) : (mState.velocity * flatProgress));

        mState.view.get().setRotation((float)mState.currentAngle);
    }
}
