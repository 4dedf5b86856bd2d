/*
 * Activity that only hosts a HelpFragment and finishes when that fragment asks to be closed.
 */
package com.brirolia.mindly.base;

import app.animation.HelpFragment;
import app.common.Logger2;
import app.ui.Settings2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.brirolia.mindly.huawei.R;

public class HelpViewActivity extends Activity implements HelpFragment.FragmentCloser {

    @Override
    public void closeFragment(Fragment f) {
        Logger2.buffer.logError("HelpViewActivity", ">>pleaseCloseThisFragment");
        // Finishing the activity closes the help screen; the fragment argument is not looked at.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Settings2 is initialised first, before super.onCreate and before recordScreen uses
        // prefsHelper.
        Settings2.initialize(this.getApplicationContext());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Settings2.prefsHelper.recordScreen("Help");

        HelpFragment f = new HelpFragment();
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        int resourceID = (R.id.container);
        String remoteTag = "HelpViewFragment";
        // Only added on a fresh start, since after re-creation the framework restores the saved
        // fragment and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            ft.add(resourceID, f, remoteTag);
            ft.commit();
        }
    }

}
