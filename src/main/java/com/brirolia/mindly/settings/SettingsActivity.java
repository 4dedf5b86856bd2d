/*
 * Shows the preference screen and rebuilds the passcode group on each resume to match whether a
 * passcode is stored. It listens for preference changes only between onResume and onPause, and
 * pushes each handled key into Settings2 or the persistence controller right away. Other keys are
 * only logged. Each passcode entry opens the handset or tablet passcode activity with its own key
 * as the "action" extra.
 */
package com.brirolia.mindly.settings;

import app.common.Logger2;
import app.persistence.PersistenceController;
import app.ui.Settings2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.brirolia.mindly.huawei.R;
import com.brirolia.mindly.passcode.PasscodeActivity;
import com.brirolia.mindly.passcode.PasscodeActivityForTablet;

/**
 * The settings page, a preference screen from R.xml.preferences. Changes that the app applies only
 * at start (device type, localizer, font size factor) are applied here when they are made.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "SettingsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so Settings2 is ready before this activity reads it, for
        // example through isTablet below.
        Settings2.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        Logger2.buffer.write(TAG, ">>onCreate");
        Settings2.prefsHelper.trackScreenView("Settings");

        // only portrait orientation on handsets, as on the passcode page
        if (!Settings2.isTablet()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        addPreferencesFromResource(R.xml.preferences);
        findPreference("passcode_group").setTitle(Settings2.localize("Settings:PasscodeGroupTitle", "Passcode"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the passcode entries that fit the stored state are offered.
        boolean hasPasscode = Settings2.getPasscode() != null;
        PreferenceCategory group = (PreferenceCategory) findPreference("passcode_group");
        // The group is cleared first so repeated resumes do not stack entries. With no passcode
        // stored only set_passcode is added, and with one stored, change_passcode and
        // remove_passcode are added instead.
        group.removeAll();
        for (String action : new String[] {"set_passcode", "change_passcode", "remove_passcode"}) {
            if (hasPasscode != action.equals("set_passcode")) group.addPreference(passcodeEntry(action));
        }
        // Paired with the unregister in onPause, so no change is handled while the screen is
        // paused.
        Settings2.getPrefs().registerOnSharedPreferenceChangeListener(this);
    }

    private Preference passcodeEntry(String action) {
        Preference entry = new Preference(this);
        entry.setKey(action);
        entry.setTitle(action.equals("set_passcode") ? "Set passcode" : action.equals("change_passcode") ? "Change passcode" : "Remove passcode");
        entry.setIntent(new Intent(this, Settings2.isTablet() ? PasscodeActivityForTablet.class : PasscodeActivity.class).putExtra("action", action));
        return entry;
    }

    @Override
    public void onPause() {
        super.onPause();
        Settings2.markStartTime();
        Settings2.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Logger2.buffer.write(TAG, "--onSharedPreferenceChanged: " + key);
        if ("text_size".equals(key)) {
            // text_size is read as a string, with "5" when missing, and copied as an int under
            // fontSizeFactor. That write calls this listener again with the key fontSizeFactor,
            // which matches no branch, so it does not loop.
            prefs.edit().putInt("fontSizeFactor", Integer.parseInt(prefs.getString(key, "5"))).commit();
            // getFontSizeFactor reads the pref again once its cached value is cleared
            Settings2.fontSizeFactor = 0;
        } else if ("use_tablet_layout".equals(key)) {
            Settings2.detectDeviceType();
        } else if ("prefer_always_english".equals(key)) {
            Settings2.initLocalizer();
        } else if ("new_dropbox_sync".equals(key) || "dropbox_access_token".equals(key)) {
            PersistenceController.getInstance().updateStorageState();
        }
    }
}
