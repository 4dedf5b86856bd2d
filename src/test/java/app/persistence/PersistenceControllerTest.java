/*
 * Robolectric tests of the persistence controller: a document is created, found again after a
 * simulated restart, updated, deleted, and gone after another restart; an unreadable file is
 * passed over while a valid one still loads; and a write fails when closing the stream fails.
 * Loading and saving hop between the file queue and the main thread, so every step is followed by
 * settle() before its results are checked. start() stands in for an app restart by throwing the
 * singleton away.
 */
package app.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.common.ThreadQueue;
import app.model.ContentType;
import app.model.Idea;
import app.ui.Settings2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PersistenceControllerTest {
    /**
     * The app's files directory; documents live there as "<identifier>.mndl".
     */
    private File files;

    @Before
    public void setUp() {
        // Settings2 must be initialized first, because the next line reads its context.
        Settings2.initialize(RuntimeEnvironment.getApplication());
        files = Settings2.context.getFilesDir();
        // Clearing both singletons keeps a queue or controller from an earlier test out of this
        // one.
        ThreadQueue.fileQueueInstance = null;
        PersistenceController.instance = null;
    }

    /** Lets the file queue and the main thread run until both are idle. */
    private static void settle() throws InterruptedException {
        // Ten rounds let a chain of hops between the file queue and the main thread run out; one
        // round would drain only the first hop.
        for (int i = 0; i < 10; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            ThreadQueue.getFileQueue().post(latch::countDown);
            // The await result is ignored, so a stuck queue costs up to five seconds per round
            // instead of failing here.
            latch.await(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A new controller, as after a restart of the app; it loads the index and the files. */
    private static PersistenceController start() throws InterruptedException {
        // With instance cleared, getInstance builds a fresh controller that reads its state from
        // disk.
        PersistenceController.instance = null;
        PersistenceController controller = PersistenceController.getInstance();
        settle();
        return controller;
    }

    /**
     * Copies the bundled welcome document into the files directory, giving a valid document to
     * load beside the damaged one.
     */
    private void copyWelcome() throws Exception {
        try (InputStream in = Settings2.context.getAssets().open("welcome.mndl");
             FileOutputStream out = new FileOutputStream(new File(files, "welcome.mndl"))) {
            out.write(in.readAllBytes());
        }
    }

    @Test
    public void documentIsCreatedReadBackAfterRestartUpdatedAndDeleted() throws Exception {
        PersistenceController controller = start();
        Idea root = new Idea(ContentType.TEXT);
        root.text = "Plans";
        root.addChild(new Idea(ContentType.TEXT));
        // One-element arrays let the callbacks hand back results, since a lambda cannot assign a
        // local variable.
        IdeaDocument[] result = new IdeaDocument[1];
        controller.createDocument(root, "work", doc -> result[0] = doc);
        settle();
        String url = result[0].fileUrl;
        assertEquals("local:/" + root.identifier + ".mndl", url);

        controller = start();
        DocumentSummary proxy = controller.findProxy(url);
        assertEquals("Plans", proxy.title);
        assertEquals(1, proxy.nodeCount);
        assertEquals("work", proxy.sectionPath);
        assertEquals(result[0].dateCreated.getTime() / 1000, proxy.dateCreated.getTime() / 1000);
        // The index stores the section path, "work" here, as the identifier of its entry.
        assertEquals("work", controller.mIndex.collectData().files.get(0).identifier);

        controller.fetchDocument(url, doc -> result[0] = doc);
        settle();
        assertEquals("Plans", result[0].idea.text);
        // The root with one child counted 1 node; adding a grandchild gives 2, so the root itself
        // is not counted.
        result[0].idea.children.get(0).addChild(new Idea(ContentType.TEXT));
        boolean[] done = new boolean[2];
        controller.updateDocument(result[0], ok -> done[0] = ok);
        settle();
        // start() replaces the singleton, which is why the next step fetches it through
        // getInstance instead of the old local.
        assertEquals(2, start().findProxy(url).nodeCount);

        PersistenceController.getInstance().deleteDocument(url, ok -> done[1] = ok);
        settle();
        // Both the update and the delete must have reported success through their callbacks.
        assertEquals(true, done[0] && done[1]);
        assertFalse(new File(files, root.identifier + ".mndl").exists());
        assertNull(start().findProxy(url));
    }

    @Test
    public void damagedDocumentIsSkippedAndTheRestLoad() throws Exception {
        copyWelcome();
        try (FileOutputStream out = new FileOutputStream(new File(files, "damaged.mndl"))) {
            out.write("not a document".getBytes());
        }
        ArrayList<DocumentSummary> list = start().getCompleteProxyList();
        assertEquals(1, list.size());
        assertEquals("local:/welcome.mndl", list.get(0).fileUrl);
    }

    @Test
    public void aDiskThatFillsWhileTheFileIsClosedFailsTheWrite() {
        IdeaDocument document = new IdeaDocument();
        document.idea = new Idea(ContentType.TEXT);
        document.dateCreated = document.dateModified = new Date();
        // Data written to this stream reaches the disk only on close, which then fails, and
        // writeTo is expected to pass that IOException on.
        OutputStream full = new ByteArrayOutputStream() {   // the last bytes reach the disk on close
            @Override
            public void close() throws IOException {
                throw new IOException("No space left on device");
            }
        };
        assertThrows(IOException.class, () -> document.writeTo(full));
    }
}
