package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.animation.HTMLPageViewFragment;
import com.brirolia.mindly.base.DragOperationController.DragControllerState;
import app.model.ContentType;
import app.model.Idea;
import app.observe.Registries;

import com.brirolia.mindly.highlights.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Content added to an idea through the document screen's add-content menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AddContentTest {

    @After
    public void resetRegistry() {
        Registries.reset();
    }

    static void choose(SolarSystemViewFragment fragment, String key, String title) {
        fragment.addContent();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        String wanted = Settings2.localize(key, title);
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().equals(wanted)) shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        }
    }

    @Test
    public void addedWebLinkLandsInTheDock() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SolarSystemViewFragment fragment = SolarSystemViewFragmentTest.open(activity, SolarSystemViewFragmentTest.idea("root", 2));

        choose(fragment, "Choice.AddWebLink", "Add web link");
        SolarSystemViewFragmentTest.settle();
        HTMLPageViewFragment page = (HTMLPageViewFragment) activity.getFragmentManager().findFragmentByTag("HTMLPageViewFragment");
        assertNotNull(page);
        page.onURLSelected("https://example.org/");   // the page's add button with the loaded address
        SolarSystemViewFragmentTest.settle();

        Idea docked = DragControllerState.getInstance().dockedIdea;
        assertEquals(ContentType.URL, docked.type);
        assertEquals("https://example.org/", docked.url);
    }
}
