/*
 * Shows the first-install introduction. It checks that there are two slides, that the button reads
 * SKIP on the first slide and DONE on the last, and that pressing it there closes the activity.
 */
package com.brirolia.mindly.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.intro.IntroView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IntroActivityTest {

    @Test
    public void firstInstallShowsWelcomeThenFeedbackAndCloses() {
        // With the firstInstall extra set, the adapter is expected to hold two slides.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra("firstInstall", true);
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        IntroView intro = activity.introView;
        assertEquals(2, intro.adapter.getCount());
        assertEquals("MINDLY", ((IntroView.IntroSlide) intro.adapter.views.get(0)).slideTitle.getText().toString());
        assertEquals("SKIP", intro.nextButton.button.label.getText().toString());

        // Moving the pager to the last slide is what turns the label into DONE.
        intro.pager.setCurrentItem(1);
        assertEquals("DONE", intro.nextButton.button.label.getText().toString());
        intro.onButtonPressed(intro.nextButton);
        assertTrue(activity.isFinishing());
    }
}
