package com.brirolia.mindly.passcode;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import app.auth.PasscodeFragment;
import app.common.Logger2;
import app.ui.Settings2;

import com.brirolia.mindly.huawei.R;

/**
 * Hosts the passcode fragment when it is opened from the settings page
 *
 */
public class PasscodeActivity extends Activity implements PasscodeFragment.PasscodeHost {

    /**
     * Overridden method of the PasscodeHost interface
     */
    @Override
    public void onPasscodeDone(Fragment passcodeFragment) {
        finish();
    }

    /**
     * Overridden Activity method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Settings2 is initialized before super.onCreate, which can re-create saved fragments, so
        // the globals are ready before any fragment runs.
        Settings2.initialize(getApplicationContext());

        super.onCreate(savedInstanceState);
        Logger2.buffer.log("PasscodeActivity", ">>onCreate");

        Settings2.prefsHelper.trackScreenView("PasscodeInSettings");

        // we should only allow portrait orientation on handsets
        if (!Settings2.isTablet()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        // The launching intent must carry extras; if getExtras returns null, the next line throws
        // a NullPointerException.
        Bundle extras = intent.getExtras();
        String Action = extras.getString("action");
        int note_id = PasscodeFragment.defaultValue;

        Logger2.buffer.log("PasscodeFragment", ">>newInstance (in PasscodeFragment)");

        // Only the "action" string is passed on to the fragment. The fragment calls
        // onPasscodeDone, which finishes this activity.
        PasscodeFragment fragment = new PasscodeFragment();

        Bundle args = new Bundle();
        args.putString("action", Action);

        fragment.setArguments(args);

        if (savedInstanceState == null) getFragmentManager().beginTransaction().add(R.id.container, fragment, "PasscodeFragment").commit();

        setContentView(com.brirolia.mindly.huawei.R.layout.passcode_setting_layout);
    }

    /**
     * Overridden Activity method
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger2.buffer.log("PasscodeActivity", ">>onStart");
    }

    /**
     * Overridden Activity method
     */
    @Override
    public void onStop() {
        super.onStop();
        // Records a start time each time this screen stops.
        Settings2.markStartTime();
        Logger2.buffer.log("PasscodeActivity", ">>onStop");
    }
}
