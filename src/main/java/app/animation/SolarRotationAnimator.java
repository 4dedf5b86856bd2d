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
        mState.currentAngle = mState.angleBefore+progress*(mState.angleTarget-mState.angleBefore);

        Logger2.Companion.log("SolarRotationAnimator", "--calculateCurrentAngleFromProgress: progress="+(double) progress+" resulting angle="+mState.currentAngle+" mAngleTarget="+mState.angleTarget+" mAngleBefore="+mState.angleBefore);

        mState.view.get().setRotation((float) mState.currentAngle);
    }
}
