/*
 * Sets up Settings2 and locks handsets to portrait. On first creation it adds a
 * SharingViewFragment whose arguments are this activity's intent extras, passed on unchanged. As
 * the fragment's host it finishes the activity when asked to close, and it hands document requests
 * to the persistence controller together with the fragment's listener.
 */
package com.brirolia.mindly.sharing;

import app.common.LocalizationListener;
import app.common.Logger2;
import app.persistence.IdeaDocument;
import app.persistence.PersistenceController;
import app.sharing.SharingViewFragment;
import app.ui.Settings2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.brirolia.mindly.huawei.R;

/**
 * Hosts the sharing fragment for the document and idea that MainActivity.showSharing passes as
 * the extras "fileURL" and "ideaIdentifier".
 */
public class SharingActivity extends Activity implements SharingViewFragment.SharingHost {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Settings2.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        Logger2.buffer.write("SharingActivity", ">>onCreate");

        // only portrait orientation on handsets, as on the passcode page
        if (!Settings2.isTablet()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);
        // Only on first creation: after recreation the fragment manager restores the fragment that
        // was already added, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            SharingViewFragment fragment = new SharingViewFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.container, fragment, "SharingViewFragment").commit();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Settings2.markStartTime();
    }

    @Override
    public void closeFragment(Fragment fragment) {
        // Any fragment closing ends the whole activity, which hosts only this one.
        finish();
    }

    /**
     * No document is held in this activity, so the fragment asks for it through requestDocument.
     */
    @Override
    public IdeaDocument loadDocument(String fileURL) {
        return null;
    }

    @Override
    public void requestDocument(String fileURL, LocalizationListener localizationListener) {
        PersistenceController.getInstance().fetchDocument(fileURL, localizationListener);
    }
}
