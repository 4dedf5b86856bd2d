/*
 * Rotates an AnimationState angle linearly from before to target as progress runs from 0 to 1. It
 * logs and calls back the view on each frame, and refreshes the view when finished.
 */
package app.animation;

import app.common.Logger2;

public class SolarRotationAnimator extends ViewAnimation
{
    public final AnimationState mState;

    public SolarRotationAnimator(AnimationState state)
    {
        mState = state;
    }


    @Override
    public void onFinished(boolean aborted)
    {
        mState.view.get().refresh();
    }

    @Override
    public void onUpdate(float progress)
    {
        // For example, before 10, target 90 and progress 0.5 give 50.
        mState.current = mState.before+progress*(mState.target-mState.before);

        Logger2.Companion.log("SolarRotationAnimator", "--calculateCurrentAngleFromProgress: progress="+(double) progress+" resulting angle="+mState.current+" mAngleTarget="+mState.target+" mAngleBefore="+mState.before);

        mState.view.get().onAngleChanged((float) mState.current);
    }
}
