/*
 * Drives a fling of an AnimationState angle toward mtarget, moving at the initial velocity and
 * then braking quadratically near the end. It calls back the view on each frame and refreshes it
 * when done.
 */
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
        double slope = 1.75*Math.abs(mState.initialVelocity);
        // Because slope is 1.75 times the speed, braking starts 1/1.75 (about 0.571) before
        // mtarget; for example, mtarget 2 gives about 1.43. A zero velocity makes this NaN, the
        // comparison fails and the angle stays at before.
        double deltaFrom = (mtarget-Math.abs(mState.initialVelocity)/slope);

        // constant velocity first, then a quadratic slow-down past deltaFrom
        mState.current = mState.before+ (flatProgress>deltaFrom ? (mState.initialVelocity*flatProgress-0.5*slope*mState.sign(mState.initialVelocity) * (flatProgress - deltaFrom) * (flatProgress - deltaFrom)) : (mState.initialVelocity * flatProgress));

        mState.view.get().onAngleChanged((float)mState.current);
    }
}
