package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.brirolia.mindly.highlights.MainActivity;
import com.brirolia.mindly.settings.SettingsActivity;

import app.observe.Registries;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's menu as MainActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @After
    public void resetRegistry() {
        Registries.reset();
    }

    @Test
    public void settingsEntryOpensSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SolarSystemViewFragmentTest.settle();
        NewIdeaListViewFragment home = (NewIdeaListViewFragment) activity.getFragmentManager().findFragmentByTag(NewIdeaListViewFragment.TAG);

        home.pleaseOpenMainMenu();
        home.onSettings();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
