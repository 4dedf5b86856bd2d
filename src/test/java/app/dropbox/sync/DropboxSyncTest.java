/*
 * Runs sync between a PersistenceController and a StorageServer serving a temporary cloud folder.
 * setUp points the client at the server and clears the static singletons, and link stores the sync
 * flag and token and builds the controller. The tests then change files on one side and poll
 * through await until the other side shows the change. Cloud files are named by the lower-cased
 * last part of the document URL, so cloudFile reads them straight off disk.
 */
package app.dropbox.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import app.common.EventBus;
import app.common.ThreadQueue;
import app.idea.list.ProxySection;
import app.model.ContentType;
import app.model.Idea;
import app.model.ImageKey;
import app.persistence.DocumentSummary;
import app.persistence.IdeaDocument;
import app.persistence.IndexDocument;
import app.persistence.PersistenceController;
import app.ui.Settings2;

import com.brirolia.mindly.persistence.LocalStorageState;
import com.brirolia.mindly.persistence.PersistenceState;

import dropboxserver.StorageServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Sync against the storage server stand-in, through PersistenceController as the app drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DropboxSyncTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File cloud;
    StorageServer server;
    PersistenceController pc;

    @Before
    public void setUp() throws Exception {
        cloud = tmp.newFolder("cloud");
        // The server is built with "token", the same value linkAndSync links with; the bad-token
        // test links with "expired" instead.
        server = new StorageServer(cloud, 0, "token").start();
        System.setProperty("dropbox.base.url", server.baseUrl());
        // Clearing these singletons makes the controller, the queues and the event bus be built
        // again against this test's server and looper.
        ThreadQueue.mainHandler = null;
        ThreadQueue.fileQueueInstance = null;
        ThreadQueue.dropboxQueueInstance = null;
        EventBus.instance = null;
        PersistenceController.instance = null;
        Settings2.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Only a linked test has a controller and state to clean up, and that is done before the
        // server stops.
        if (pc != null && pc.mState != null) {
            pc.mState.cleanupState();
        }
        server.stop();
        System.clearProperty("dropbox.base.url");
    }

    @Test
    public void linkingUploadsTheDocumentsAndTheIndex() throws Exception {
        IdeaDocument doc = saveLocalDocument("Shopping");
        linkAndSync(doc);
        // Linking swaps the controller's state to the cloud folder manager.
        assertTrue(pc.mState instanceof DropboxFolderManager);
        await(() -> new File(cloud, "mindly.index").exists());
        assertEquals("Shopping", read(cloudFile(doc)).idea.text);
    }

    @Test
    public void theIndexMergePutsCloudSectionsFirstAndKeepsOneOfEach() throws Exception {
        // The cloud index has only "work" and the local one has "home" then "work", so the merge
        // must put the cloud section first and drop the second "work".
        IndexDocument cloudIndex = new IndexDocument();
        cloudIndex.sections.add(new ProxySection("work", "Work"));
        try (OutputStream out = new FileOutputStream(new File(cloud, "mindly.index"))) {
            cloudIndex.writeToStream(out);
        }
        IdeaDocument doc = saveLocalDocument("Notes", new ProxySection("home", "Home"), new ProxySection("work", "Work"));
        linkAndSync(doc);

        // lastIndexOf("work") == 0 means "work" occurs only at the start, so there is no
        // duplicate; a list such as "work,home,work" would fail.
        await(() -> sectionIds().startsWith("work,home") && sectionIds().lastIndexOf("work") == 0);
        IndexDocument uploaded = new IndexDocument();
        await(() -> {
            uploaded.sections.clear();
            try (InputStream in = new FileInputStream(new File(cloud, "mindly.index"))) {
                // The list is cleared each round because a failed or partial read may have left
                // sections in it.
                uploaded.readFromStream(in, "local");
            }
            return uploaded.sections.size() >= 2 && uploaded.sections.get(0).identifier.equals("work")
                    && uploaded.sections.get(1).identifier.equals("home");
        });
    }

    @Test
    public void changesTravelBothWaysAndAConflictKeepsTheAppsEdit() throws Exception {
        IdeaDocument doc = saveLocalDocument("Plan");
        linkAndSync(doc);

        // Another device changes the document: the long poll brings it to the home list
        writeInCloud(doc, "Plan B");
        await(() -> "Plan B".equals(title(doc)));

        // A change in the app uploads
        update(doc, "Plan C");
        await(() -> "Plan C".equals(read(cloudFile(doc)).idea.text));

        // Both change at once: the app's edit is uploaded over the other one
        writeInCloud(doc, "Plan D");
        update(doc, "Plan E");
        // Both the cloud file and the home list must end on the app's text, so the cloud edit
        // loses on both sides.
        await(() -> "Plan E".equals(read(cloudFile(doc)).idea.text) && "Plan E".equals(title(doc)));
    }

    @Test
    public void aDeleteReachesTheCloudAndPicturesSyncBothWays() throws Exception {
        IdeaDocument doc = saveLocalDocument("Old");
        linkAndSync(doc);

        AtomicReference<Boolean> deleted = new AtomicReference<>();
        pc.deleteDocument(doc.fileUrl, deleted::set);
        await(() -> !cloudFile(doc).exists());
        assertEquals(Boolean.TRUE, deleted.get());

        ImageKey mine = new ImageKey("image", "mine");
        pc.mState.storeAttachment2(mine, new ByteArrayInputStream(new byte[]{1, 2, 3}), ok -> { });
        // Attachments live in an attachments folder under their lower-cased full names.
        await(() -> new File(cloud, "attachments/" + mine.fullName.toLowerCase()).exists());

        ImageKey theirs = new ImageKey("image", "theirs");
        // Written straight into the cloud folder, so only a download can bring it to the app; the
        // length of 2 shows the whole file arrived.
        Files.write(new File(cloud, "attachments/" + theirs.fullName.toLowerCase()).toPath(), new byte[]{4, 5});
        AtomicReference<File> got = new AtomicReference<>();
        pc.mState.provideAttachment2(theirs, got::set);
        await(() -> got.get() != null);
        assertEquals(2, got.get().length());
    }

    @Test
    public void offlineTheAppKeepsWorkingAndShowsIt() throws Exception {
        IdeaDocument doc = saveLocalDocument("Trip");
        linkAndSync(doc);

        // With the server gone, the edit still saves locally, the status turns OFFLINE, and a
        // fetch returns the local text.
        server.stop();
        update(doc, "Trip offline");
        await(() -> pc.getStatus() == PersistenceState.SyncState.OFFLINE);
        assertEquals("Trip offline", fetch(doc.fileUrl).idea.text);
    }

    @Test
    public void aBadTokenShowsTheCredentialsErrorAndFallsBackToLocal() throws Exception {
        link("expired");
        await(() -> pc.mState instanceof LocalStorageState);
        assertEquals(PersistenceState.SyncState.CREDENTIALS_ERROR, pc.mStatus);
        // The refused token is also removed from the preferences.
        assertNull(Settings2.getPrefs().getString("dropbox_access_token", null));
    }

    // ---- helpers ----

    void link(String token) {
        SharedPreferences prefs = Settings2.getPrefs();
        // commit writes at once, so getInstance, which builds the controller after setUp cleared
        // it, already sees the flag and token.
        prefs.edit().putBoolean("new_dropbox_sync", true).putString("dropbox_access_token", token).commit();
        pc = PersistenceController.getInstance();
    }

    /** Links, then waits for the document in the cloud and on the home list. */
    void linkAndSync(IdeaDocument doc) throws Exception {
        link("token");
        // Done once the cloud holds the document and the controller has a summary for it.
        await(() -> cloudFile(doc).exists() && pc.findProxy(doc.fileUrl) != null);
    }

    String sectionIds() {
        StringBuilder ids = new StringBuilder();
        for (ProxySection section : pc.mIndex.collectData().files) {
            // Comma-joined in list order, for example "work,home" for the merged index.
            ids.append(ids.length() == 0 ? "" : ",").append(section.identifier);
        }
        return ids.toString();
    }

    IdeaDocument saveLocalDocument(String text, ProxySection... sections) throws Exception {
        Idea idea = new Idea(ContentType.TEXT);
        idea.text = text;
        IdeaDocument doc = new IdeaDocument();
        doc.idea = idea;
        doc.dateCreated = doc.dateModified = new Date();
        // A "local:/" URL with the idea's identifier; cloudFile later takes its last part.
        doc.fileUrl = "local:/" + idea.identifier + ".mndl";
        AtomicReference<Boolean> saved = new AtomicReference<>();
        doc.saveLocally(saved::set);
        IndexDocument index = new IndexDocument();
        DocumentSummary summary = new DocumentSummary();
        summary.loadFrom(doc);
        index.proxies.add(summary);
        // The index lists the document's summary and the given sections in the order they were
        // passed.
        index.sections.addAll(java.util.Arrays.asList(sections));
        index.saveLocally(ok -> { });
        // Only the document's save is awaited; the result of the index save is ignored.
        await(() -> saved.get() != null);
        return doc;
    }

    File cloudFile(IdeaDocument doc) {
        // For a URL "local:/AB12.mndl" the cloud name is "ab12.mndl".
        return new File(cloud, new File(doc.fileUrl).getName().toLowerCase());
    }

    String title(IdeaDocument doc) {
        DocumentSummary proxy = pc.findProxy(doc.fileUrl);
        // null until the controller has a summary for the document.
        return proxy == null ? null : proxy.title;
    }

    static IdeaDocument read(File f) throws Exception {
        IdeaDocument doc = new IdeaDocument();
        try (InputStream in = new FileInputStream(f)) {
            doc.readFrom(in);
        }
        return doc;
    }

    void writeInCloud(IdeaDocument doc, String text) throws Exception {
        // Starts from the cloud copy so that only the text differs.
        IdeaDocument other = read(cloudFile(doc));
        other.idea.text = text;
        File part = tmp.newFile();
        try (OutputStream out = new FileOutputStream(part)) {
            other.writeTo(out);
        }
        // Written aside and then moved into place, so the server never serves a half-written file;
        // changed is called only after the move.
        Files.move(part.toPath(), cloudFile(doc).toPath(), StandardCopyOption.REPLACE_EXISTING);
        server.changed();
    }

    IdeaDocument fetch(String url) throws Exception {
        AtomicReference<IdeaDocument> got = new AtomicReference<>();
        // The callback fires on the looper, so await runs it until the result is set.
        pc.fetchDocument(url, got::set);
        await(() -> got.get() != null);
        return got.get();
    }

    void update(IdeaDocument doc, String text) throws Exception {
        // Fetched fresh so the edit starts from the controller's current copy, not the one saved
        // at the start.
        IdeaDocument current = fetch(doc.fileUrl);
        current.idea.text = text;
        AtomicReference<Boolean> saved = new AtomicReference<>();
        pc.updateDocument(current, saved::set);
        await(() -> saved.get() != null);
        // The save callback must report TRUE even after the server is stopped, which the offline
        // test relies on.
        assertEquals(Boolean.TRUE, saved.get());
    }

    /**
     * Runs the main looper (the sync's worker threads run by themselves) until done holds, for
     * about 40 s of real time (Robolectric's clock moves only with the looper).
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 800; i++) {
            // Each round moves the looper 100 ms, so 800 rounds allow 80 s of app time against
            // about 40 s of real sleep.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                if (done.call()) {
                    return;
                }
            } catch (Exception e) {
                // not there yet (a file still being written)
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
