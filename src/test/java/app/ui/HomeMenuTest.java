/*
 * Drives MainActivity under Robolectric and checks that two ways out of the home list both start
 * SettingsActivity: the main menu's settings entry and the positive button of the sync suggestion
 * shown once ten documents exist. Each test builds the activity, lets the main looper run with
 * SolarSystemViewFragmentTest.settle, and finds what it needs through the fragment manager by tag;
 * Registries.reset runs after every test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.brirolia.mindly.highlights.MainActivity;
import com.brirolia.mindly.settings.SettingsActivity;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;

import app.model.ContentType;
import app.model.Idea;
import app.observe.Registries;
import app.persistence.PersistenceController;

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

        // The menu is opened first, as a user would, and its settings handler is then called
        // directly instead of tapping a cell.
        home.pleaseOpenMainMenu();
        home.onSettings();
        // Robolectric records the started intent instead of launching it, so the target is checked
        // by the component's class name.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncSuggestionShowsPastTenDocumentsAndLeadsToSettings() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        SolarSystemViewFragmentTest.settle();
        // Document creation finishes off the main thread, so a second of real time and another
        // settle pass before the next activity is built.
        for (int i = 0; i < 10; i++) PersistenceController.getInstance().createDocument(new Idea(ContentType.TEXT), "", doc -> { });
        Thread.sleep(1000);
        SolarSystemViewFragmentTest.settle();
        // A second MainActivity is built only after the ten documents exist, so its start finds
        // them and shows the fragment tagged "suggestion".
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SolarSystemViewFragmentTest.settle();

        // Clearing makes the next getNextStartedActivity return the start caused by the positive
        // button.
        shadowOf(activity).clearNextStartedActivities();  // the intro of a first install
        // performClick runs the button's listener just as a tap would.
        DialogFragment suggestion = (DialogFragment) activity.getFragmentManager().findFragmentByTag("suggestion");
        ((AlertDialog) suggestion.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SolarSystemViewFragmentTest.settle();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
