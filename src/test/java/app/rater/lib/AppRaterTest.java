/*
 * Starts MainActivity again and again to check the rating prompt: when it appears, what each of
 * its buttons does, and how a crash is recorded. start(n) closes the running activity before each
 * new one, so every setup counts as a fresh app start, and it asserts that no prompt shows before
 * the last start. Counts and answers persist in preferences across starts within a test. After
 * each test Registries.reset clears shared state.
 */
package app.rater.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import app.observe.Registries;

import com.brirolia.mindly.highlights.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rate prompt as MainActivity shows it after enough starts of the app. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * The activity now running, kept across calls so the next start can close it and so answer and
     * the tests can reach it.
     */
    private ActivityController<MainActivity> running;

    @After
    public void resetRegistry() {
        Registries.reset();
    }

    /** Starts the app as often as given, closing the running one first; only the last start may show the prompt, which is returned. */
    private AlertDialog start(int times) {
        for (int i = 1; i <= times; i++) {
            // Pausing, stopping and destroying the previous activity mirrors the app being closed
            // before the next launch.
            if (running != null) running.pause().stop().destroy();
            running = Robolectric.buildActivity(MainActivity.class).setup();
            // Idling lets a prompt posted during startup show before the latest dialog is read.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // The latest dialog may be one left over from an earlier start, so it only counts
            // while it is showing.
            if (i < times) assertFalse(shown != null && shown.isShowing());
            else return shown != null && shown.isShowing() ? shown : null;
        }
        // Only reached when times is below 1.
        return null;
    }

    private void answer(AlertDialog prompt, int which) {
        // Clearing first means getNextStartedActivity afterwards sees only what the button click
        // started.
        shadowOf(running.get()).clearNextStartedActivities();
        prompt.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void remindLaterCountsAgainAndRatingOpensTheStore() {
        start(1);   // the first install shows the intro and counts no launch
        // After the intro start, twenty counted starts bring the prompt up on the twentieth.
        AlertDialog prompt = start(20);
        assertEquals("Rate Mindly", shadowOf(prompt).getTitle().toString());
        answer(prompt, DialogInterface.BUTTON_NEUTRAL);   // Remind me later

        // After "Remind me later", another twenty starts bring the prompt back.
        answer(start(20), DialogInterface.BUTTON_POSITIVE);   // Rate it !
        Intent store = shadowOf(running.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The intent opens the store page for this app's own package.
        assertEquals("market://details?id=" + running.get().getPackageName(), store.getDataString());
        // Once the app is rated, a further start shows no prompt.
        assertNull(start(1));
    }

    @Test
    public void noThanksEndsThePrompt() {
        start(1);   // the intro
        answer(start(20), DialogInterface.BUTTON_NEGATIVE);
        // Declining opens nothing.
        assertNull(shadowOf(running.get()).getNextStartedActivity());
        assertNull(start(1));
    }

    @Test
    public void crashAfterLaterStartsIsNotedThenHandedOn() throws InterruptedException {
        Throwable[] seen = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The test's handler is installed before the app starts, so it is the handler the rater
        // finds and passes crashes on to. The finally block restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
        try {
            start(3);   // the intro, then two counted starts
            RuntimeException crash = new RuntimeException("boom");
            Thread crashing = new Thread(() -> { throw crash; });
            crashing.start();
            crashing.join();
            // A new AppRater reads the same preferences, so it sees the flag the crash left
            // behind.
            assertTrue(new AppRater(running.get()).preferences.getBoolean("pref_app_has_crashed", false));
            // The very exception reaching the test's handler shows that the crash was handed on
            // after being noted.
            assertEquals(crash, seen[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
