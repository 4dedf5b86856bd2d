/*
 * Checks that the help, credits and legal notice screens each show their content and close on
 * request, running each activity through Robolectric's full setup. The help and credits screens
 * are checked by the URL their WebView last loaded, plus a look into the bundled asset for the
 * expected heading. The legal screen is checked by its body text. A second test recreates the help
 * screen and counts the container's children to show that recreation does not stack a second page.
 */
package com.brirolia.mindly.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.brirolia.mindly.huawei.R;

import app.animation.HelpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InfoPagesTest {

    /**
     * Reads the whole asset as UTF-8 and searches it for the text. Try-with-resources closes the
     * stream. A missing asset makes open throw rather than return false.
     */
    static boolean assetHas(String path, String text) throws Exception {
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return new String(in.readAllBytes(), "UTF-8").contains(text);
        }
    }

    @Test
    public void helpCreditsAndLegalShowTheirPages() throws Exception {
        HelpViewActivity help = Robolectric.buildActivity(HelpViewActivity.class).setup().get();
        // The fragment is found by the tag the activity gives it. A different tag yields null, and
        // the next line then throws.
        HelpFragment fragment = (HelpFragment) help.getFragmentManager().findFragmentByTag("HelpViewFragment");
        assertEquals("file:///android_asset/lang_en/help.html", shadowOf(fragment.helpView.webView).getLastLoadedUrl());
        assertTrue(assetHas("lang_en/help.html", "<h2>Help</h2>"));
        // Closing is requested on the fragment but must reach the activity, which is why finishing
        // is checked on the activity.
        fragment.onCloseRequested();
        assertTrue(help.isFinishing());

        CreditsViewActivity credits = Robolectric.buildActivity(CreditsViewActivity.class).setup().get();
        assertEquals("file:///android_asset/credits.html", shadowOf(credits.contentView.webView).getLastLoadedUrl());
        assertTrue(assetHas("credits.html", "<h2>Credits</h2>"));

        LegalNoticesActivity legal = Robolectric.buildActivity(LegalNoticesActivity.class).setup().get();
        String notices = legal.noticesView.bodyText.getText().toString();
        assertTrue(notices.contains("Dexter") && notices.contains("Apache License, Version 2.0") && notices.contains("MIT License"));
        legal.onCloseRequested();
        assertTrue(legal.isFinishing());
    }

    @Test
    public void recreatedHelpShowsOnePage() {
        HelpViewActivity help = Robolectric.buildActivity(HelpViewActivity.class).setup().recreate().get();
        // One child means the restored fragment was reused, not joined by a second one.
        assertEquals(1, ((ViewGroup) help.findViewById(R.id.container)).getChildCount());
    }
}
