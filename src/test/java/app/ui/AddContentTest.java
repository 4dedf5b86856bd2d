/*
 * Robolectric tests of content added through the document screen and the picture viewer. They
 * check that a web link chosen from the add-content menu becomes the docked idea, that a picked
 * picture is docked and can be shown, that picking a picture for an image idea with no picture
 * removes the viewer's error label, and that closing the activity while a picture is still loading
 * ends without error. choose() drives the add-content popup by its localized item title, and
 * pick() answers the image picker with a real PNG file. The registries are reset after every test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.animation.HTMLPageViewFragment;
import app.animation.PictureViewFragment;
import com.brirolia.mindly.base.DragOperationController.DragControllerState;
import app.model.ContentType;
import app.model.Idea;
import app.model.ImageKey;
import app.observe.Registries;

import com.brirolia.mindly.highlights.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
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
        // Registries outlive a test, so they are reset to keep one test's observers out of the
        // next.
        Registries.reset();
    }

    static void choose(SolarSystemViewFragment fragment, String key, String title) {
        // addContent() opens the popup, which Robolectric then exposes as the latest popup menu.
        fragment.addContent();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item title is matched in its localized form, with the key's default text as
        // fallback, so the lookup holds in any locale; if no title matches, nothing is clicked and
        // the later assertions fail.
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
        // Calls onURLSelected directly, as the page's add button does with the address it has
        // loaded.
        page.onURLSelected("https://example.org/");   // the page's add button with the loaded address
        SolarSystemViewFragmentTest.settle();

        // The added content is expected to become the docked idea in the drag controller's shared
        // state.
        Idea docked = DragControllerState.getInstance().dockedIdea;
        assertEquals(ContentType.URL, docked.type);
        assertEquals("https://example.org/", docked.url);
    }

    /** Answers the image picker that was just started with a small PNG file. */
    static void pick(Activity activity) throws Exception {
        // The menu choice must have started an ACTION_PICK activity for a result; its intent is
        // reused to send the answer.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        File png = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 8 by 8 PNG is written so decoding the picked file yields a bitmap.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering RESULT_OK with the file's Uri plays the part of the user choosing that
        // picture.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void selectedPictureLandsInTheDockAndShows() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Permissions are granted up front so no permission request gets in the way of starting
        // the picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SolarSystemViewFragment fragment = SolarSystemViewFragmentTest.open(activity, SolarSystemViewFragmentTest.idea("root", 2));

        choose(fragment, "Choice.SelectImage", "Select image");
        SolarSystemViewFragmentTest.settle();
        pick(activity);
        // Twenty rounds of 50 ms give the file queue's real thread about one second to store the
        // picture.
        for (int i = 0; i < 20; i++) {  // the attachment is stored on the file queue, in real time
            Thread.sleep(50);
            SolarSystemViewFragmentTest.settle();
        }

        Idea docked = DragControllerState.getInstance().dockedIdea;
        assertEquals(ContentType.IMAGE, docked.type);
        activity.showLuggage(null, docked);
        SolarSystemViewFragmentTest.settle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("PictureViewFragment"));
        // A non-null bitmap shows the picture was decoded for display, not just that the viewer
        // opened.
        assertNotNull(activity.getBitmapData().bitmap);
    }

    @Test
    public void pictureChosenForAMissingImageTakesTheNotAvailableLabelAway() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // An image idea without a picture makes the viewer show its error label; a non-null parent
        // means the label is attached to a view.
        activity.showLuggage(null, new Idea(ContentType.IMAGE));
        SolarSystemViewFragmentTest.settle();
        PictureViewFragment viewer = (PictureViewFragment) activity.getFragmentManager().findFragmentByTag("PictureViewFragment");
        TextView label = viewer.errorText;
        assertNotNull(label.getParent());

        // Pressing the viewer's menu button opens a popup whose first item is the image selection.
        viewer.imageView.buttonPressed(viewer.imageView.menuButton);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));   // Select image
        pick(activity);
        SolarSystemViewFragmentTest.settle();
        // After the pick the label must be detached from its parent.
        assertNull(label.getParent());
    }

    @Test
    public void leavingAPictureBeforeItHasLoadedEndsQuietly() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Idea picture = new Idea(ContentType.IMAGE);
        // The key points to a file that does not exist, so loading cannot finish normally.
        picture.setImage(null, new ImageKey("0000", "gone.png"));
        // With frames paused, the viewer stays in its fade-in while the activity is torn down.
        ShadowChoreographer.setPaused(true);   // no frames, so no time passes while the viewer fades in
        controller.get().showLuggage(null, picture);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("PictureViewFragment"));
        // The test passes if tearing down the activity and settling the queues throw nothing.
        controller.pause().stop().destroy();
        SolarSystemViewFragmentTest.settle();
    }
}
