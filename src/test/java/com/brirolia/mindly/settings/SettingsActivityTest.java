/*
 * Checks the settings screen under Robolectric. Changing two preferences must reach Settings2, and
 * tapping entries must start the right screens. The helper tap finds an entry's row position in
 * the root adapter and clicks that row on the list view, so it goes through the same click path a
 * finger would rather than calling the preference itself.
 */
package com.brirolia.mindly.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.ListAdapter;

import app.ui.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsActivityTest {

    /** Taps the entry with the key, as in the list, and returns the screen it starts. */
    static Intent tap(SettingsActivity activity, String key) {
        // The root adapter flattens the preference screen into the rows the ListView shows, so
        // index i is also the row position that is clicked.
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((android.preference.Preference) adapter.getItem(i)).getKey())) {
                // No row view is needed for the click, and i is passed as both position and id.
                activity.getListView().performItemClick(null, i, i);
                // If the tap started nothing, this returns null, and the caller's getComponent
                // then throws.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // Reached only when no row carries the key, for example after a key is renamed in the
        // preference XML.
        throw new AssertionError("no entry " + key);
    }

    @Test
    public void changesTakeEffectAndEntriesOpenTheirScreens() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ((ListPreference) activity.findPreference("text_size")).setValue("7");
        ((CheckBoxPreference) activity.findPreference("use_tablet_layout")).setChecked(true);
        // Runs anything the two changes posted to the main looper before Settings2 is read back.
        shadowOf(Looper.getMainLooper()).idle();
        // The string "7" stored in the ListPreference is read back as the number 7.
        assertEquals(7, Settings2.getFontSizeFactor());
        assertTrue(Settings2.isTablet());

        assertEquals("com.brirolia.mindly.base.HelpViewActivity", tap(activity, "help").getComponent().getClassName());
        assertEquals("com.brirolia.mindly.base.CreditsViewActivity", tap(activity, "credits").getComponent().getClassName());
        assertEquals("com.brirolia.mindly.base.LegalNoticesActivity", tap(activity, "legal").getComponent().getClassName());
        assertEquals("com.brirolia.mindly.purchase.PremiumHMSActivity", tap(activity, "upgrade").getComponent().getClassName());
        Intent passcode = tap(activity, "set_passcode");
        // This uses startsWith, so any class whose name begins with PasscodeActivity passes.
        assertTrue(passcode.getComponent().getClassName().startsWith("com.brirolia.mindly.passcode.PasscodeActivity"));
        // The passcode screen is told which flow to run through the action extra, which here
        // equals the entry's key.
        assertEquals("set_passcode", passcode.getStringExtra("action"));
    }
}
