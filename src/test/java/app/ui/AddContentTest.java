/*
 * Opens a document in MainActivity, picks an entry from its add-content popup and checks that the
 * new idea ends up docked in DragControllerState. choose finds the popup item by title and calls
 * the popup's click listener directly, so no real tap is needed. The web-link test gives an
 * address to the page fragment that the choice opens. The picture test answers the picker's intent
 * with a PNG written to the cache directory, then opens the docked image to check that it shows.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Content added to an idea through the document screen's add-content menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AddContentTest {

    @After
    public void resetRegistry() {
        Registries.reset();
    }

    /**
     * Opens the add-content popup and clicks its entry with the wanted title. The loop does not
     * stop at a match, so every item with that title is clicked.
     */
    static void choose(SolarSystemViewFragment fragment, String key, String title) {
        fragment.addContent();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The title to match is looked up through Settings2.localize from the key and its default
        // text.
        String wanted = Settings2.localize(key, title);
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().equals(wanted)) shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        }
    }

    @Test
    public void addedWebLinkLandsInTheDock() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A root with two children, opened through the SolarSystemViewFragmentTest helper.
        SolarSystemViewFragment fragment = SolarSystemViewFragmentTest.open(activity, SolarSystemViewFragmentTest.idea("root", 2));

        choose(fragment, "Choice.AddWebLink", "Add web link");
        SolarSystemViewFragmentTest.settle();
        // Found by its tag; null here means the menu choice did not open the page.
        HTMLPageViewFragment page = (HTMLPageViewFragment) activity.getFragmentManager().findFragmentByTag("HTMLPageViewFragment");
        assertNotNull(page);
        page.onURLSelected("https://example.org/");   // the page's add button with the loaded address
        SolarSystemViewFragmentTest.settle();

        Idea docked = DragControllerState.getInstance().dockedIdea;
        assertEquals(ContentType.URL, docked.type);
        assertEquals("https://example.org/", docked.url);
    }

    @Test
    public void selectedPictureLandsInTheDockAndShows() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permissions the image choice may ask for are granted before it is made.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SolarSystemViewFragment fragment = SolarSystemViewFragmentTest.open(activity, SolarSystemViewFragmentTest.idea("root", 2));

        choose(fragment, "Choice.SelectImage", "Select image");
        SolarSystemViewFragmentTest.settle();
        // The picker is started for a result, and its intent is needed to send the answer back to
        // the activity.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        File png = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8 by 8 PNG is enough for a file that decodes as an image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the file's URI as the picker's answer, as if that picture had been chosen.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Twenty rounds of 50 ms give the queue about a second of real time.
        for (int i = 0; i < 20; i++) {  // the attachment is stored on the file queue, in real time
            Thread.sleep(50);
            SolarSystemViewFragmentTest.settle();
        }

        Idea docked = DragControllerState.getInstance().dockedIdea;
        assertEquals(ContentType.IMAGE, docked.type);
        // Opening the docked idea should show the picture fragment and leave its bitmap loaded in
        // the activity.
        activity.showLuggage(null, docked);
        SolarSystemViewFragmentTest.settle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("PictureViewFragment"));
        assertNotNull(activity.getBitmapData().bitmap);
    }
}
