/*
 * Drives the passcode lock through a real MainActivity under Robolectric. start stores a passcode
 * and launches the activity, enter presses pad buttons, and leaveAndReturn pauses and resumes with
 * the start time moved back so the activity sees the time away. The tests find the lock screen by
 * its fragment tag, which gives null once it has been dismissed.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.observe.Registries;
import app.ui.Settings2;

import com.brirolia.mindly.highlights.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The lock screen as MainActivity raises it after more than 15 s away with a passcode set. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenFragmentTest {

    @After
    public void resetRegistry() {
        // Settings2.ready is static and outlives the test's activity, so it is cleared along with
        // the registry before the next test runs.
        Registries.reset();
        Settings2.ready = false;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void enter(PasscodePadView pad, String digits) {
        // Buttons are ordered 1 to 9 and then 0: '1' maps to (1+9)%10 = 0, '9' maps to 8, and '0'
        // maps to (0+9)%10 = 9.
        for (char c : digits.toCharArray()) pad.onButtonPressed(pad.numberButtons.get((c - '0' + 9) % 10));
        // 200 ms of looper time lets the pad act on the whole code before the next step.
        idle(200);
    }

    /** A fresh process with the passcode set as PasscodeActivity stores it. */
    static ActivityController<MainActivity> start() {
        // startTime 0 and ready false give each test the same fresh-process state before the
        // passcode is saved.
        Settings2.startTime = 0;
        Settings2.ready = false;
        Settings2.savePasscode("2468");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Posted work, such as raising the lock screen, runs here before the test looks for it.
        idle(1000);
        return controller;
    }

    static void leaveAndReturn(ActivityController<MainActivity> controller, long awayMillis) {
        controller.pause().stop();
        idle(awayMillis);
        Settings2.startTime -= awayMillis;  // onResume reads the wall clock, which Robolectric doesn't move
        controller.restart().start().resume();
        idle(1000);
    }

    static LockScreenFragment lockScreen(MainActivity activity) {
        return (LockScreenFragment) activity.getFragmentManager().findFragmentByTag("LockScreenFragment");
    }

    @Test
    public void lockedAtStartAndAfterFifteenSecondsAway() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        PasscodePadView pad = lockScreen(activity).passcodePad;
        enter(pad, "1111");
        assertNotNull(lockScreen(activity));
        assertEquals("First attempt failed", pad.currentField().errorLabel.getText().toString());
        enter(pad, "2468");
        assertNull(lockScreen(activity));

        // 10 s is under the 15 s limit, so no lock appears; 20 s is over it, so the lock returns.
        leaveAndReturn(controller, 10_000);
        assertNull(lockScreen(activity));
        leaveAndReturn(controller, 20_000);
        enter(lockScreen(activity).passcodePad, "2468");
        assertNull(lockScreen(activity));
        assertFalse(Settings2.ready);
    }

    @Test
    public void manyWrongCodesMakeItWait() {
        MainActivity activity = start().get();
        PasscodePadView pad = lockScreen(activity).passcodePad;

        for (int i = 0; i < 6; i++) enter(pad, "1111");
        // the sixth try is checked only after 15 s; until then the pad takes no digits
        assertFalse(pad.isEnabled());
        idle(15_000);
        assertTrue(pad.isEnabled());
        assertNotNull(lockScreen(activity));
    }
}
