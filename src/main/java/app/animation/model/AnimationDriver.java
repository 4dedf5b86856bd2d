/*
 * Drives a timed animation on the main thread. The constructor works out a frame count, starts a
 * PeriodicTimer at the current time and posts the first step after the timer's next delay. Each
 * step, nextAnimationCycle, divides the elapsed time by count times period, caps the result at 1,
 * passes it to the listener and reposts itself until progress reaches 1. It then clears the timer.
 * Setting timer to null from outside stops the cycle at its next step.
 */
package app.animation.model;

import app.idea.list.DebugLog;
import app.observe.MainThreadScheduler;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.view.compat.ViewCompatHelpers;

/**
 * Reports progress from 0 to 1 to the animation on each timer tick until it has played out.
 */
public final class AnimationDriver {
    /**
     * Null once the animation has played out; nextAnimationCycle stops rescheduling as soon as it
     * finds null here.
     */
    public PeriodicTimer timer;

    public final AnimationFrameListener animation;

    public AnimationDriver(double duration, double framesPerSecond, AnimationFrameListener animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");

        double scaledDuration = duration * Constants.UNIT;
        // The +1 adds the frame at time zero; e.g. a scaled duration of 0.5 at 60 fps gives
        // floor(30) + 1 = 31 frames of 1/60 s each.
        int frameCount = ViewCompatHelpers.floorToInt(scaledDuration * framesPerSecond) + 1;
        this.timer = new PeriodicTimer(frameCount, 1.0 / framesPerSecond);
        this.animation = animation;
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.log("animation", "Animation starting");
        }

        PeriodicTimer started = this.timer;
        double delay = 0.0;
        if (started != null) {
            // lastTime must be positive before the first step runs, or nextAnimationCycle logs an
            // invalid state and reports progress 0.
            started.lastTime = ViewCompatHelpers.currentTimeSeconds();
        }

        PeriodicTimer current = this.timer;
        if (current != null) {
            delay = current.timeUntilNext();
        }

        MainThreadScheduler.HandlerCompanion.postAfter(delay, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                AnimationDriver.nextAnimationCycle(AnimationDriver.this);
                return Unit.INSTANCE;
            }
        });
    }

    public static final void nextAnimationCycle(AnimationDriver driver) {
        PeriodicTimer timer = driver.timer;
        if (timer == null) {
            if (DebugLog.DEBUG_ENABLED) {
                DebugLog.log("animation", "Timer has been cancelled, no more animation");
            }
        } else {
            double interval = timer.timeUntilNext();
            double lastTime = timer.lastTime;
            double progress = 0.0;
            // A lastTime of zero or less means the start time was never set; progress stays 0,
            // which is below 1, so the step is still reposted.
            if (lastTime <= 0.0) {
                if (DebugLog.DEBUG_ENABLED) {
                    DebugLog.log("ERROR: INVALID STATE");
                }
            } else {
                // E.g. 31 frames at a period of 1/60 span about 0.517 s; 0.26 s after the start,
                // progress is about 0.5, and any time past the end is capped to 1.
                progress = Math.min(1.0, (ViewCompatHelpers.currentTimeSeconds() - timer.lastTime) / (timer.count * timer.period));
            }

            driver.animation.onFrame(progress);
            // Because min caps the value, the listener receives exactly 1 on the step that clears
            // the timer.
            if (progress < 1) {
                MainThreadScheduler.HandlerCompanion.postAfter(interval, new AnimationCycleRunner(driver));
            } else {
                if (DebugLog.DEBUG_ENABLED) {
                    DebugLog.log("animation", "Animation has been played out");
                }

                driver.timer = null;
            }
        }
    }
}
