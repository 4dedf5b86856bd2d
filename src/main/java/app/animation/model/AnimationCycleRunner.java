/*
 * Runs one animation step for its driver each time it is invoked; AnimationDriver posts a new
 * instance to the main-thread scheduler for every step after the first.
 */
package app.animation.model;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AnimationCycleRunner extends Lambda implements Function0 {


    public final AnimationDriver driver;

    public AnimationCycleRunner(AnimationDriver driver) {
        super(0);

        this.driver = driver;
    }

    @Override
    public Object invoke() {
        AnimationDriver.nextAnimationCycle(this.driver);
        return Unit.INSTANCE;
    }
}
