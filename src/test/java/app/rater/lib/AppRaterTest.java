package app.rater.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppRaterTest {

    private AlertDialog prompt(AppRater rater) {
        // the dialog as MainActivity.routeIntent builds it
        AlertDialog dialog = new AlertDialog.Builder(rater.hostActivity).setTitle("Rate").setMessage("?")
                .setPositiveButton("Rate it !", rater).setNegativeButton("No thanks", rater)
                .setNeutralButton("Remind me later", rater).setOnCancelListener(rater).create();
        dialog.show();
        return dialog;
    }

    private void answer(AppRater rater, int which) {
        prompt(rater).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersDoWhatTheySay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppRater rater = new AppRater(activity);

        rater.preferences.edit().putLong("launch_count", 20L).commit();
        answer(rater, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0L, rater.preferences.getLong("launch_count", -1L));
        assertFalse(rater.preferences.getBoolean("dont_show_again", false));

        answer(rater, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(rater.preferences.getBoolean("dont_show_again", false));

        rater.preferences.edit().clear().commit();
        answer(rater, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(rater.preferences.getBoolean("dont_show_again", false));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void crashIsNotedThenHandedOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Throwable[] seen = new Throwable[1];
        RuntimeException crash = new RuntimeException("boom");
        new RaterExceptionHandler((t, e) -> seen[0] = e, activity).uncaughtException(Thread.currentThread(), crash);
        assertTrue(new AppRater(activity).preferences.getBoolean("pref_app_has_crashed", false));
        assertEquals(crash, seen[0]);
    }
}
