/*
 * Drives document import the way the main screen receives it. A temporary file is written and
 * wrapped in a VIEW, SEND or MAIN intent, and the activity is built and set up with it. Every step
 * is followed by settle before results are read. Each result is read from the dock of the home
 * list fragment. The tests cover OPML, exported containers with their attachments, shared images,
 * refused files, the menu's document picker and recreation. A last test reads a chunk from a
 * stream that yields one byte per read.
 */
package com.brirolia.mindly.highlights;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.model.Idea;
import com.brirolia.mindly.persistence.PersistenceState;
import app.observe.Registries;
import app.animation.TextDialogFragment;
import app.model.ContentType;
import app.model.ImageKey;
import app.persistence.ExportImportUtils;
import app.persistence.IdeaDocument;
import app.persistence.PersistenceController;
import app.persistence.ReadStatus;
import app.ui.NewIdeaListViewFragment;
import app.ui.Settings2;
import ext.graphics.util.BitmapUtils;

/** Documents opened in the app from other apps, as MainActivity receives them. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    @After
    public void resetRegistry() {
        // The registry is process-wide, so it is reset after each test. Without this, a later test
        // would start with whatever an earlier one switched on.
        Registries.reset();
    }

    /** Background queues run in real time, the main looper in steps. */
    static void settle() throws InterruptedException {
        // Thirty rounds give the background about three seconds of real time. They also move the
        // main looper three seconds ahead in 100 ms steps, so callbacks posted back to the main
        // thread run between background steps. A job that needs longer leaves its result unset.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    static MainActivity open(String action, byte[] content) throws Exception {
        // No MIME type is given; only a SEND sets one.
        return open(action, null, content);
    }

    static MainActivity open(String action, String type, byte[] content) throws Exception {
        MainActivity activity = start(action, type, content).get();
        settle();
        return activity;
    }

    /** A SEND is another app's share: its file in EXTRA_STREAM, resolved through the manifest. */
    static ActivityController<MainActivity> start(String action, String type, byte[] content) throws Exception {
        // The content must be written before the intent is built, because the file's URI is what
        // the activity reads from.
        File file = File.createTempFile("import", ".bin");
        Files.write(file.toPath(), content);
        Intent intent = new Intent(action);
        // For a SEND, the target is whatever manifest entry accepts the type, so the test also
        // needs a matching filter; with no match, resolveActivity gives null and this line throws.
        // Other actions name MainActivity directly and carry the file as the intent's data.
        if (Intent.ACTION_SEND.equals(action)) {
            intent.setType(type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            ActivityInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
            intent.setClassName(app.packageName, app.name);
        } else intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class).setData(Uri.fromFile(file));
        // setup takes the activity through create, start and resume, so import begins before this
        // returns. Callers still need settle to see its result.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Imported documents land in the home list's dock (copy paste area). */
    static Idea docked(MainActivity activity) {
        NewIdeaListViewFragment list = (NewIdeaListViewFragment) activity.getFragmentManager().findFragmentByTag(NewIdeaListViewFragment.TAG);
        // A one-element array lets the lambda store its argument. The value is read right after
        // the call, so this returns the idea only when fetchDockedIdea runs its callback before
        // returning, and null otherwise.
        Idea[] found = new Idea[1];
        list.getIdeaListView().getMDragOperationController().fetchDockedIdea(idea -> found[0] = idea);
        return found[0];
    }

    @Test
    public void opmlBecomesANewDocument() throws Exception {
        // The OPML title becomes the root text, each outline's text a child, and _note the idea's
        // note. Nesting is kept: the root holds Pack and Go, two children, and Pack holds Boots.
        MainActivity activity = open(Intent.ACTION_VIEW, ("<?xml version=\"1.0\"?><opml version=\"2.0\"><head><title>Trip</title></head><body>"
                + "<outline text=\"Pack\" _note=\"Light\"><outline text=\"Boots\"/></outline>"
                + "<outline text=\"Go\"/></body></opml>").getBytes(StandardCharsets.UTF_8));
        Idea trip = docked(activity);
        assertEquals("Trip", trip.text);
        Idea pack = trip.children.get(0);
        assertEquals(2, trip.children.size());
        assertEquals("Pack", pack.text);
        assertEquals("Light", pack.note);
        assertEquals("Boots", pack.children.get(0).text);
    }

    @Test
    public void exportedContainerComesBackWithItsPicture() throws Exception {
        PersistenceController.instance = null;  // one from an earlier test's application
        // An empty file with MAIN only starts the app, giving a live controller and its storage.
        MainActivity activity = open(Intent.ACTION_MAIN, new byte[0]);
        byte[] png = BitmapUtils.bitmapToPngBytes(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ImageKey key = ImageKey.fromSha1(png, "png");
        PersistenceState state = PersistenceController.getInstance().mState;
        state.storeAttachment2(key, new ByteArrayInputStream(png), done -> { });
        Idea root = new Idea(ContentType.TEXT);
        root.text = "Album";
        Idea photo = new Idea(ContentType.IMAGE);
        photo.setImage(null, key);
        root.addChild(photo);
        IdeaDocument[] document = new IdeaDocument[1];
        // An empty section path is passed. The callback fills document[0] once the background save
        // ends, which settle waits for.
        PersistenceController.getInstance().createDocument(root, "", doc -> document[0] = doc);
        settle();
        File container = File.createTempFile("album", ".mindly");
        // The document already exists here, so the container carries the root, the image idea and
        // the attachment's bytes.
        ExportImportUtils.exportToFile(document[0], container, done -> { });
        settle();
        File[] stored = new File[1];
        state.provideAttachment2(key, file -> stored[0] = file);
        settle();
        // Deleting the stored attachment means the later check can only pass if importing the
        // container writes the picture back.
        assertTrue(stored[0].delete());

        activity = open(Intent.ACTION_VIEW, Files.readAllBytes(container.toPath()));
        Idea album = docked(activity);
        assertEquals("Album", album.text);
        // The imported image idea keeps the same key, and the following lookup must find a file
        // holding the original PNG bytes.
        assertEquals(key.fullName, album.children.get(0).getImage().fullName);
        state.provideAttachment2(key, file -> stored[0] = file);
        settle();
        assertArrayEquals(png, Files.readAllBytes(stored[0].toPath()));
    }

    @Test
    public void aRecreatedScreenDoesNotImportTheFileAgain() throws Exception {
        ActivityController<MainActivity> controller = start(Intent.ACTION_VIEW, null, "<opml><head><title>Once</title></head><body/></opml>".getBytes(StandardCharsets.UTF_8));
        settle();
        // The first docked idea's identifier is kept. After recreation the same idea must still be
        // docked, showing the intent's file was not imported a second time.
        String imported = docked(controller.get()).identifier;
        controller.recreate();
        settle();
        assertEquals(imported, docked(controller.get()).identifier);
    }

    @Test
    public void otherFilesAreRefused() throws Exception {
        // Plain text is neither OPML nor a container, so the activity shows its failure dialog
        // under the tag "dialog".
        MainActivity activity = open(Intent.ACTION_VIEW, "just some words".getBytes(StandardCharsets.UTF_8));
        TextDialogFragment dialog = (TextDialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        // The expected title comes from the same localization call the screen uses, so the
        // comparison holds in any locale.
        assertEquals(Settings2.localize("DocumentOpeningFailureDialog:Title", "Cannot open document"), dialog.getArguments().getString("text"));
    }

    @Test
    public void sentFileIsReadFromItsStream() throws Exception {
        // The type text/x-opml must match a manifest filter, or the lookup in start finds no
        // activity.
        MainActivity activity = open(Intent.ACTION_SEND, "text/x-opml", "<opml><head><title>Sent</title></head><body/></opml>".getBytes(StandardCharsets.UTF_8));
        assertEquals("Sent", docked(activity).text);
    }

    @Test
    public void sharedImageBecomesAnImageIdea() throws Exception {
        // A PNG shared by SEND is docked as an image idea, not opened as a document.
        MainActivity activity = open(Intent.ACTION_SEND, "image/png", BitmapUtils.bitmapToPngBytes(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertEquals(ContentType.IMAGE, docked(activity).type);
    }

    @Test
    public void homeMenuImportAsksForADocumentAndImportsTheChosenOne() throws Exception {
        MainActivity activity = open(Intent.ACTION_MAIN, new byte[0]);
        NewIdeaListViewFragment home = (NewIdeaListViewFragment) activity.getFragmentManager().findFragmentByTag(NewIdeaListViewFragment.TAG);
        shadowOf(activity).clearNextStartedActivities(); // the intro of a first install
        home.pleaseOpenMainMenu();
        home.pleaseOpenImport();
        // Asking to import starts a document picker, which the shadow records instead of
        // launching.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.getAction());

        File file = File.createTempFile("chosen", ".opml");
        Files.write(file.toPath(), "<opml><head><title>Chosen</title></head><body/></opml>".getBytes(StandardCharsets.UTF_8));
        // The picker's answer arrives as an OK result carrying the chosen file's URI, handed back
        // to the activity as a real picker would.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
        assertEquals("Chosen", docked(activity).text);
    }

    @Test
    public void chunksArriveInShortReads() {
        // The first four bytes, 0 0 0 3, read as a big-endian count, give three. The test expects
        // readDataChunk to return true with exactly the bytes 7, 8 and 9.
        InputStream trickle = new ByteArrayInputStream(new byte[]{0, 0, 0, 3, 7, 8, 9}) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Each read yields at most one byte, so the chunk is only complete if
                // readDataChunk keeps reading until it has everything rather than relying on one
                // read.
                return super.read(b, off, Math.min(len, 1));
            }
        };
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        assertTrue(ExportImportUtils.readDataChunk(trickle, chunk, new ReadStatus()));
        assertArrayEquals(new byte[]{7, 8, 9}, chunk.toByteArray());
    }
}
