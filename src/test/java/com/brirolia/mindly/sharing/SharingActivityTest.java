/*
 * Exercises the share screen end to end. openShare stores a two-idea document through
 * PersistenceController, waits for the file queue, opens SharingActivity on it and lays its window
 * out. It then collects the five SharingItemView rows in layout order: row 0 is the container, row
 * 1 is the PDF, and row 2 is the format that produces the clipboard text. Tests select rows with
 * synthetic touches and trigger a ShareAction. They call settle again before reading the chooser
 * intent, the clipboard or the written cache file. freeAgain puts trialState back to 0 after every
 * test.
 */
package com.brirolia.mindly.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.animation.ButtonView;
import app.common.ThreadQueue;
import app.model.ContentType;
import app.model.Idea;
import app.observe.Registries;
import app.persistence.IdeaDocument;
import app.persistence.PersistenceController;
import app.sharing.ShareView;
import app.sharing.SharingItemView;
import app.sharing.SharingViewFragment;
import app.ui.Settings2;

import androidx.core.content.FileProvider;

import com.brirolia.mindly.highlights.CustomButton;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharingActivityTest {

    /** Lets the file queue and the main thread run until both are idle. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            ThreadQueue.getFileQueue().post(latch::countDown);
            latch.await(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
    }

    /**
     * Sends a down event and then an up event at (1,1), both at time 0, straight to
     * handleTouchEvent. It then idles 200 ms so any click handling or animation posted by the
     * button runs.
     */
    static void tap(CustomButton button) {
        button.handleTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.handleTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    /**
     * Walks the tree depth first in child order, so list indexes follow layout order. Children of
     * a SharingItemView are not searched.
     */
    static void collectItems(View view, ArrayList<SharingItemView> items) {
        if (view instanceof SharingItemView) items.add((SharingItemView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectItems(((ViewGroup) view).getChildAt(i), items);
    }

    /**
     * These fields are filled by openShare. JUnit makes a new instance for each test method, so
     * items starts empty in every test.
     */
    SharingActivity activity;
    ShareView share;
    final ArrayList<SharingItemView> items = new ArrayList<>();

    /** Opens the share screen for a stored document "Plans" with a child "Goals" (note "Be kind"). */
    void openShare() throws Exception {
        Settings2.initialize(RuntimeEnvironment.getApplication());
        // Clearing the shared controller keeps one left by an earlier test out of this test's app
        // and data folder.
        PersistenceController.instance = null;
        // FileProvider keeps the folders it read for the process; each test has its own data folder
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Idea root = new Idea(ContentType.TEXT);
        root.text = "Plans";
        Idea goals = new Idea(ContentType.TEXT);
        goals.text = "Goals";
        goals.note = "Be kind";
        root.addChild(goals);
        // A lambda can only capture effectively final locals, so the callback stores the document
        // in this one-slot array. If settle returns before the callback has run, created[0] is
        // still null and the next statement throws.
        IdeaDocument[] created = new IdeaDocument[1];
        PersistenceController.getInstance().createDocument(root, "work", doc -> created[0] = doc);
        settle();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharingActivity.class)
                .putExtra("fileURL", created[0].fileUrl).putExtra("ideaIdentifier", root.identifier);
        activity = Robolectric.buildActivity(SharingActivity.class, intent).setup().get();
        settle();
        View decor = activity.getWindow().getDecorView();
        // Gives the decor view a fixed 1080x1920 size and lays it out, so the rows have bounds
        // before they are tapped.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        share = ((SharingViewFragment) activity.getFragmentManager().findFragmentByTag("SharingViewFragment")).contentView;
        collectItems(share, items);
        // Every test depends on this count and on the order of the rows.
        assertEquals(5, items.size());
    }

    @After
    public void freeAgain() {
        Settings2.trialState = 0;
    }

    @Test
    public void leavingBeforeAMissingDocumentFailsToLoadEndsQuietly() throws Exception {
        Settings2.initialize(RuntimeEnvironment.getApplication());
        PersistenceController.instance = null;
        CountDownLatch reading = new CountDownLatch(1);
        // This task blocks the file queue until reading is counted down. Work queued behind it
        // waits while the activity goes through pause, stop and destroy. Releasing it then lets
        // the load of the missing file fail after the activity is gone.
        ThreadQueue.getFileQueue().post(() -> { try { reading.await(); } catch (InterruptedException e) { } });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharingActivity.class)
                .putExtra("fileURL", "local:/missing.mindly").putExtra("ideaIdentifier", "none");
        Robolectric.buildActivity(SharingActivity.class, intent).setup().pause().stop().destroy();
        reading.countDown();
        settle();
        // The failure must surface as a toast whose text is the localized title, and the test must
        // not throw.
        assertEquals(Settings2.localize("DocumentOpeningFailureDialog:Title", "Could not load document"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullVersionCopiesTheTextToTheClipboard() throws Exception {
        // Full version is switched on before the screen is built, so row 2 accepts selection.
        Registries.fullVersion();
        openShare();
        tap(items.get(2).selectButton);
        assertTrue(items.get(2).isItemSelected());
        share.onRowChosen(ShareView.ShareAction.CopyToClipboard);
        String copied = ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text is passed as the assertion message, so a failure shows what was copied.
        assertTrue(copied, copied.startsWith("Plans") && copied.contains("Goals"));
    }

    @Test
    public void freeFormatsAreWrittenAndSentLockedOnesRefused() throws Exception {
        openShare();
        // text, image and OPML need the full version: tapping one leaves it unselected
        tap(items.get(2).selectButton);
        assertFalse(items.get(2).isItemSelected());

        // the container is free
        tap(items.get(0).selectButton);
        assertTrue(items.get(0).isItemSelected());
        // The Send button is found by its ShareAction tag and must be visible once a row is
        // selected.
        assertFalse(((ButtonView) share.findViewWithTag(ShareView.ShareAction.Send)).isHidden());
        share.onRowChosen(ShareView.ShareAction.Send);
        settle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a FileProvider content URI for the shared folder in the cache directory,
        // so the file read next is the one that was sent.
        assertEquals("content://com.brirolia.mindly.fileprovider/shared/Plans.mindly", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        byte[] container = Files.readAllBytes(new File(activity.getCacheDir(), "shared/Plans.mindly").toPath());
        assertEquals((byte) 0x9C, container[0]);
    }

    @Test
    public void freePdfHoldsTheMapAndTheNotesPage() throws Exception {
        openShare();
        tap(items.get(1).selectButton);
        assertTrue(items.get(1).isItemSelected());
        share.onRowChosen(ShareView.ShareAction.Send);
        settle();

        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.brirolia.mindly.fileprovider/shared/Plans.pdf", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // ISO-8859-1 maps every byte to exactly one character, so the binary parts of the PDF
        // survive the string search. "%PDF-" is the file header, and "/Count 2 " in the page tree
        // means two pages: the map and the notes page.
        String pdf = new String(Files.readAllBytes(new File(activity.getCacheDir(), "shared/Plans.pdf").toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("/Count 2 "));
    }
}
