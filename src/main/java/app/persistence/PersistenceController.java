/*
 * Keeps one shared view of the stored documents: an index of document summaries grouped in section
 * nodes (mIndex), a search cache (mProxyMap) and the active storage backend (mState). The backend
 * is a Dropbox folder manager when the new-sync preference is on and a token is stored, and local
 * storage otherwise. Backends report back through mListener2, which ignores any backend other than
 * the current one; an incoming index document replaces mIndex wholesale. Deletes and updates go to
 * the backend first and touch the index, search cache and saved index only after it reports
 * success. Changes are broadcast as Event objects to weakly held listeners, always on the main
 * thread.
 */
package app.persistence;

import android.content.SharedPreferences;
import android.os.Looper;

import app.common.BooleanCallback;
import app.common.EventBus;
import app.common.LocalizationListener;
import app.common.Logger2;
import app.common.ThreadQueue;
import app.dropbox.sync.DropboxFolderManager;
import app.events.StatusChangedEvent;
import app.idea.list.NodeFilter;
import app.idea.list.NodeVisitor;
import app.idea.list.ProxyNode;
import app.idea.list.ProxyNodeStore;
import app.model.Idea;
import app.ui.AnalyticsTracker;
import app.ui.Settings2;

import com.brirolia.mindly.persistence.LocalStorageState;
import com.brirolia.mindly.persistence.PersistenceState;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

// storage
        // - are we linked to dropbox
        //    'yes' => dropbox
        //    'no' => local storage
        // - observe changes of linkage and switch networks
// NOTE: THIS IS A SINGLETON CLASS !!!
public class PersistenceController {
    /**
     * Set by getInstance on its first call and returned by every later call.
     */
    public static PersistenceController instance = null;
    /**
     * The map holds its listener keys weakly, so a listener no longer referenced elsewhere drops
     * out without removeListener; the values are always mLock and carry no meaning.
     */
    public WeakHashMap<Listener, Object> listeners;

    /**
     * Hands the whole collected index to the backend and then tells listeners the index was saved;
     * called after deletes, updates and creations change mIndex.
     */
    public void saveIdeaProxyList() {
        Logger2.write("PersistenceController", ">>saveIdeaProxyList");
        mState.loadIndexDocument(mIndex.collectData());
        notifyListeners(new IndexSavedEvent());
    }

    /**
     * Search cache keyed by fileUrl; a document's entry is removed and re-added when it is updated
     * or created, and removed when it is deleted.
     */
    public SearchIndex mProxyMap = new SearchIndex();

    /**
     * URLs a backend reported as existing before the full index arrived; onIndexDocument uses them
     * to accept index entries that mIndex does not hold yet, then clears the set.
     */
    public HashSet<String> mKnownDocuments;

    /**
     * Replaced wholesale by onIndexDocument and switchState, so a reference to it held across
     * those calls goes stale.
     */
    public ProxyNodeStore mIndex;

    public PersistenceState mState;
    /**
     * Last status reported by a Dropbox backend; getStatus exposes it only while the Dropbox
     * backend is active.
     */
    public PersistenceState.SyncState mStatus = null;
    /**
     * True once a full index document has been applied for the current backend; until then
     * getCompleteProxyList returns null and summary changes are not announced to listeners.
     */
    public boolean mHasCompleteProxyList;
    
    /**
     * Callbacks every backend is created with; each handler compares the sender with mState, so
     * late reports from a backend that was switched away are dropped.
     */
    public PersistenceState.StateCallback mListener2 = new PersistenceState.StateCallback()
    {
        public void onStatusChanged(PersistenceState saver, PersistenceState.SyncState status) {
            if (saver != mState) {
                Logger2.write("PersistenceController", ">>statusChange: Got a message from state that is NOT current one. Ignoring.");
                return;
            }

            Logger2.write("PersistenceController", ">>statusChange: new status " + status);
            if(saver instanceof DropboxFolderManager) {
                mStatus = status;
                // Clearing the token makes the updateStorageState call below see no linked account
                // and switch to local storage; apply updates the in-memory preferences at once.
                if (PersistenceState.SyncState.CREDENTIALS_ERROR == status) {
                    SharedPreferences prefs = Settings2.getPrefs();
                    prefs.edit().putString("dropbox_access_token", null).apply();
                }

                EventBus.getInstance().postAsync(new StatusChangedEvent());
            }
            // Re-evaluated on each status report from the current backend; no switch happens when
            // the backend already matches the linkage.
            updateStorageState();
        }

        public void onDocumentExists(PersistenceState saver, String fileUrl) {
            Logger2.write("PersistenceController", "Now we know that " + fileUrl + " exists");
            if (saver != mState) {
                Logger2.write("PersistenceController", "Got a message from state that is NOT current one. Ignoring.");
                return;
            }
            // Lets a later index document keep an entry for this URL even though mIndex does not
            // hold it yet.
            mKnownDocuments.add(fileUrl);
        }

        public void onProxyDocument(PersistenceState saver, DocumentSummary proxy) {
            Logger2.write("PersistenceController", "Got proxy document " + proxy + " from " + saver);
            if (saver != mState) {
                Logger2.write("PersistenceController", "Got a message from state that is NOT current one. Ignoring.");
                return;
            }
            // The replacer puts the incoming summary at the position of the entry with the same
            // fileUrl; if none matches, it is added as new. Listeners get a copy, and only after
            // the full list has been applied.
            ProxyReplacer rep = new ProxyReplacer(proxy);
            boolean wasReplaced = mIndex.visitProxies(rep);
            if (wasReplaced) {
                Logger2.write("PersistenceController", "CASE: The proxy document " + proxy + " found WAS ALREADY in INDEX document (normal case)");
                if(mHasCompleteProxyList)
                    notifyListeners(new ProxyUpdatedEvent(proxy.copy()));
            }
            else {
                mIndex.addProxy(proxy);
                Logger2.write("PersistenceController", "CASE: Found NEW proxy document " + proxy);
                if(mHasCompleteProxyList)
                    notifyListeners(new ProxyAddedEvent(proxy.copy()));
            }
        }

        public void proxyDeleted(PersistenceState saver, String fileUrl) {
            if (saver != mState) {
                return;
            }
            // Deleted in the cloud: it leaves the index and the search cache
            if (mIndex.visitProxies(new DocumentRemover(fileUrl))) {
                mProxyMap.index.remove(fileUrl);
                saveIdeaProxyList();
                notifyListeners(new DocumentDeletedEvent(fileUrl));
            }
        }

        public void onIndexDocument(PersistenceState saver, IndexDocument proxyData) {
            if (saver != mState) {
                Logger2.write("PersistenceController", ">>foundIndexDocument: Got a message from state that is NOT current one. Ignoring.");
                return;
            }
            Logger2.write("PersistenceController", ">>foundIndexDocument: Observing new index document with " + proxyData.proxies.size() + " proxies");
            Logger2.write("PersistenceController", "--foundIndexDocument: mHasCompleteProxyList =" + mHasCompleteProxyList);
            Logger2.write("PersistenceController", "--foundIndexDocument: mKnownDocuments =" + mKnownDocuments.size());
          
            // Builds the list to keep: repeats of a fileUrl after its first entry are dropped, and
            // an entry survives only if mIndex has it or the backend reported the file. Example:
            // entries A, A, B with A in mIndex and B unreported keep only the first A.
            HashSet<String> addedUrls = new HashSet<>();
            ArrayList<DocumentSummary> filtered = new ArrayList<>();
            for (DocumentSummary proxy : proxyData.proxies) {
                if(!addedUrls.contains(proxy.fileUrl)) {
                    DocumentSummary foundProxy = findProxy(proxy.fileUrl);
                    boolean knownDocument = ((foundProxy != null) || (mKnownDocuments.contains(proxy.fileUrl)));
                    if (knownDocument) {
                        filtered.add(proxy);
                        addedUrls.add(proxy.fileUrl);
                    }
                }
            }

            // A new store is built from the index's sections and the kept summaries and swapped
            // in, so summaries reported earlier but absent from the index document are dropped.
            ProxyNodeStore store = new ProxyNodeStore();
            store.setSections(new ArrayList<>(proxyData.sections));
            for (DocumentSummary proxy : filtered) {
                store.addProxy(proxy);
            }
            mIndex = store;
            mHasCompleteProxyList = true;
            // The known set only covers the time before the index arrives and is emptied once the
            // index has been applied.
            mKnownDocuments.clear();

            // Analytics sends the number of kept documents and the sum of their nodeCount, both
            // tagged with the storage kind; the same properties map is reused, with $Quantity
            // overwritten between the two events.
            int nTotalNodes = countElements(filtered);
            AnalyticsTracker at = Settings2.analytics;
            boolean usingDropbox = saver instanceof DropboxFolderManager;
            int nDocuments = filtered.size();
            Map<String, Object> properties = at.createProperties();
            properties.put("storage", usingDropbox ? "dropbox" : "local");
            properties.put("$Quantity", new Long(nDocuments));
            at.client.onEvent("document_count", at.prepareProperties(properties));
            properties.put("$Quantity", new Long(nTotalNodes));
            at.client.onEvent("total_elem_count", at.prepareProperties(properties));

            // startSearch with a null term and listener also aborts any running search.
            notifyListeners(new CompleteListEvent(true, null));

            startSearch(null, null);
        }
    };


    /**
     * Filter that moves proxy, held in the source node this.node, to targetIndex in the section
     * whose identifier is targetId; accept does the move and returns true only for that target
     * node.
     */
    public static class ProxyMover implements NodeFilter {
        public DocumentSummary proxy;
        public ProxyNode node;
        public String targetId;
        public int targetIndex;
        public ProxyMover(DocumentSummary proxy2, ProxyNode node2, String targetId2, int targetIndex2) {
            proxy = proxy2;
            node = node2;
            targetId = targetId2;
            targetIndex = targetIndex2;
        }

        public boolean accept(ProxyNode node) {
            if(!node.section.identifier.equals(targetId))
                return false;
            else {
                // Same-section move: [a,b,c,d,e] moving b from 1 to targetIndex 3 removes b to
                // give [a,c,d,e], then inserts at 2 to give [a,c,b,d,e], which keeps b just before
                // d as requested.
                if(proxy.sectionPath.equals(targetId)) {
                    // same section => removing and adding
                    int sourceIndex = this.node.proxies.indexOf(proxy);
                    int deleteIndex = sourceIndex;
                    DocumentSummary toInsert = this.node.proxies.remove(deleteIndex);
                    int insertIndex = targetIndex;
                    if(sourceIndex < insertIndex)
                    {
                        // insertion will happen AFTER we deleted element inside same array.
                        // => need to compensate for that
                        insertIndex--;
                    }
                    node.proxies.add(insertIndex, toInsert);
                }
                else {
                    // Cross-section move: the original leaves the source list and a copy carrying
                    // the new sectionPath goes into the target list at targetIndex, with no
                    // adjustment because the lists differ.
                    int deleteIndex = this.node.proxies.indexOf(proxy);
                    this.node.proxies.remove(deleteIndex);
                    DocumentSummary copy = proxy.copy();
                    copy.sectionPath = targetId;
                    int addIndex = targetIndex;
                    node.proxies.add(addIndex, copy);
                }
                return true;
            }
        }
    };
    
    /**
     * Filter that inserts the summary at position in the node whose section identifier equals its
     * sectionPath; position must lie between 0 and that list's size, or add throws
     * IndexOutOfBoundsException.
     */
    public static class ProxyInserter implements NodeFilter {
        public ProxyInserter(DocumentSummary proxy2, int position2) {
            proxy = proxy2;
            position = position2;
        }
    
        public DocumentSummary proxy;
        public int position;
        public boolean accept(ProxyNode node) {
            boolean matches = (node.section.identifier.equals(proxy.sectionPath == null ? "" : proxy.sectionPath));
            if (matches) {
                node.proxies.add(position, proxy);
            }
            return matches;
        }
    }

    /**
     * Visitor that removes a summary whose fileUrl matches from its node and returns whether it
     * matched, which visitProxies passes back to the caller.
     */
    public static class DocumentRemover implements NodeVisitor {
        public DocumentRemover(String fileUrl2) {
            fileUrl = fileUrl2; 
        }
        
        public String fileUrl;
        public boolean visit(DocumentSummary proxy, ProxyNode node) {
            boolean found = proxy.fileUrl.equals(fileUrl);
            if(found)
                node.proxies.remove(proxy);
            return found;
        }
    }

    /**
     * Visitor recording the matching summary and its node; found stays null when no summary has
     * the URL.
     */
    public static class ProxyFinder implements NodeVisitor {
        public ProxyFinder(String url) {
            this.url = url;
        }
        public String url;
        public DocumentSummary found;
        public ProxyNode node;
        public boolean visit(DocumentSummary proxy, ProxyNode node) {
            boolean found = (proxy.fileUrl.equals(url));
            if(found) {
                this.found = proxy;
                this.node = node;
            }
            return found;
        }
    }

    /**
     * Null when no summary in the index has this URL.
     */
    public DocumentSummary findProxy(String url) {
        ProxyFinder finder = new ProxyFinder(url);

        mIndex.visitProxies(finder);
        return finder.found;
    }

    /**
     * Returns null until the full index has been applied for the current backend, which lets
     * callers tell a list that is not loaded from an empty one.
     */
    public ArrayList<DocumentSummary> getCompleteProxyList() {
        if(mHasCompleteProxyList) {
            return mIndex.collectData().proxies;
        }   
        else {
            Logger2.write("PersistenceController", "--getCompleteProxyList: We DO NOT have full list ready => returning null");
            return null;
        }    
    }

    /**
     * Starts with no backend; getInstance chooses one right after construction.
     */
    public PersistenceController() {
        super();
        Logger2.write("PersistenceController", "Creating PersistenceController singleton");
        listeners = new WeakHashMap<>();
        mIndex = new ProxyNodeStore();
        mKnownDocuments = new HashSet<>();
    }
                                       
    public static synchronized PersistenceController getInstance() {
        if (instance == null) {
            instance = new PersistenceController();
            // the storage is determined only once the singleton is published
            if (instance.mState == null) {
                Logger2.write("PersistenceController", "OK - lets start to determine PersistenceState");
                // updateStorageState calls getInstance itself; because instance is already set and
                // the lock is reentrant, that nested call returns at once instead of building
                // another controller.
                instance.updateStorageState();
            }
        }
        return instance;
    }

    /**
     * Linked only when the new-sync preference is on and a Dropbox access token is stored; a
     * credentials error clears the token and so unlinks.
     */
    public boolean hasLinkedAccount() {
        SharedPreferences prefs = Settings2.getPrefs();
        boolean newDropboxApi = prefs.getBoolean("new_dropbox_sync", false);
        boolean linked = newDropboxApi && (Settings2.getPrefs().getString("dropbox_access_token", null) != null);
        Logger2.write("PersistenceController", "hasLinkedAccount = " + linked);
        return linked;
    }

    /**
     * Null while local storage is active, and also before a Dropbox backend has reported any
     * status.
     */
    public PersistenceState.SyncState getStatus() {
        if(mState instanceof DropboxFolderManager) {
            return mStatus;
        }
        else
            return null;
    }

    /**
     * Only used as the value stored for each listener.
     */
    public Object mLock = new Object();

    /**
     * Adding the same listener twice leaves one entry.
     */
    public void addListener(Listener listener) {
        synchronized(this) {
            listeners.put(listener, mLock);
        }
    }


    public void removeListener(Listener listener) {
        synchronized(this) {
            listeners.remove(listener);
        }
    }
    
    /**
     * Methods are invoked on the main thread through notifyListeners.
     */
    public interface Listener {
        void onCompleteChanged(boolean complete, String error);
        void onCleared();
        void onProxyUpdated(DocumentSummary proxy);
        void onProxyAdded(DocumentSummary proxy);
        void onDocumentDeleted(String url);
        void onIndexSaved();
    }

    /**
     * Fails at once, without contacting the backend, when the URL is not in the index. On backend
     * success it removes the summary and search entry, saves the index and tells listeners;
     * success is reported even if the summary was already gone.
     */
    public void deleteDocument(final String url, final BooleanCallback callback) {
        Logger2.write("PersistenceController", ">>deleteDocument: " + url);
        ProxyFinder finder = new ProxyFinder(url);

        mIndex.visitProxies(finder);

        if(finder.found == null) {
            Logger2.write("PersistenceController", "ERROR: We could not delete idea with URL=[" + url + "] as we cannot find corresponding document");
            if(callback != null) {
                callback.onResult(false);
            }
            return;
        }
        mState.deleteDocument(url, new BooleanCallback() {
            public void onResult(boolean success) {
                if (success) {
                    boolean found = mIndex.visitProxies(new DocumentRemover(url));
                    if (found) {
                        mProxyMap.index.remove(url);
                        saveIdeaProxyList();
                        notifyListeners(new DocumentDeletedEvent(url));
                        Logger2.write("PersistenceController", "CASE: SUCCESS to delete a document");
                    } else {
                        Logger2.write("PersistenceController", "ERROR: After deleting document we did not find it any longer. Lets still pretend things went fine.");
                    }
                    if (callback != null) callback.onResult(true);
                } else {
                    Logger2.logError("PersistenceController", "ERROR: Failed to delete idea document with fileURL=" + url);
                    if (callback != null) callback.onResult(false);
                }

            }
        });
    }

    /**
     * Requires a summary for doc.fileUrl in the index and a non-null callback. It stamps the
     * modification time and saves through the backend; on success it refreshes the summary, saves
     * the index and rebuilds the search entry.
     */
    public void updateDocument(final IdeaDocument doc, final BooleanCallback callback) {
        Logger2.write("PersistenceController", ">>updateDocument for URL=" + doc.fileUrl);
        if (findProxy(doc.fileUrl) == null)
        {
            Logger2.logError("PersistenceController", "LOGIC ERROR: We do not have proxy for given document, cannot update it");
            callback.onResult(false);
            return;
        }
        
        doc.dateModified = new Date();
        mState.updateDocument(doc, new BooleanCallback() {
            public void onResult(boolean success) {
                if (success) {
                    // Looked up again because mIndex can be replaced while the backend is saving,
                    // for example by a new index document or by switchState.
                    DocumentSummary proxy = findProxy(doc.fileUrl);

                    if (proxy == null) {
                        Logger2.logError("PersistenceController", "LOGIC ERROR: After updating document we did not find corresponding proxy");
                        callback.onResult(false);
                        return;
                    }
                    proxy.loadFrom(doc);

                    saveIdeaProxyList();
                    mProxyMap.index.remove(doc.fileUrl);
                    mProxyMap.addIndex(doc.idea, doc.fileUrl);
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }

            }
        });
    }

    /**
     * When the found summary matches both the URL and the idea id, the whole document is deleted;
     * otherwise the document is fetched, the idea is detached and the document is saved.
     */
    public void deleteIdea(final String fileUrl, final String ideaId, final BooleanCallback callback) {
        Logger2.write("PersistenceController", "We are asked to delete idea" + ideaId + " within URL = " + fileUrl);
        ProxyFinder finder = new ProxyFinder(fileUrl);
        mIndex.visitProxies(finder);
        
        final DocumentSummary proxy = finder.found;
        
        if(proxy == null) {
            Logger2.write("PersistenceController", "ERROR: We could not delete idea  as we cannot find corresponding document at URL = " + fileUrl);
            if(callback != null) {
                callback.onResult(false);
            }
            return;
        }
          
        if(proxy.matchesIdentifier(fileUrl, ideaId)) {
            Logger2.write("PersistenceController", "CASE: We are deleting a document");
            PersistenceController controller = PersistenceController.getInstance();
            
            controller.deleteDocument(proxy.fileUrl, callback);
        }
        else {
            Logger2.write("PersistenceController", "CASE: We are deleting idea inside a document");
            PersistenceController controller = PersistenceController.getInstance();


            controller.fetchDocument(proxy.fileUrl, new LocalizationListener() {
                public void onLocalization(IdeaDocument doc) {
                    if (doc != null) {
                        Idea ideaToDelete = doc.idea.findById(ideaId);
                        // An idea without a parent cannot be detached, so it fails here just as an
                        // unknown id does.
                        if ((ideaToDelete != null) && (ideaToDelete.getParent() != null)) {
                            ideaToDelete.detach();
                            // updateDocument calls its callback without a null check, so a
                            // do-nothing callback is passed when none was given.
                            updateDocument(doc, callback != null ? callback : new BooleanCallback() { public void onResult(boolean success) {} });
                        } else {
                            Logger2.logError("PersistenceController", "ERROR: This should not happen - logic error deleting idea");

                            try {
                                Logger2.write("PersistenceController", "ideaToDelete=" + ideaId);
                                Logger2.write("PersistenceController", "doc.idea=" + doc.idea);
                            } catch (Exception e) {
                                // logging complex objects can be sometimes tricky => dont let it be fatal to us
                            }

                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    } else {
                        Logger2.logError("PersistenceController", "ERROR: Could not open ideaDocument for proxy " + proxy);
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
            });
        }
    }


    /**
     * Clears everything tied to the old backend first: the list is marked incomplete, the index
     * and known URLs are emptied and listeners are told. Then the old backend is cleaned up and
     * the new one is entered; reports still arriving from the old one are ignored from then on.
     */
    public final void switchState(PersistenceState newState) {
        mHasCompleteProxyList = false;
        mIndex = new ProxyNodeStore();
        mKnownDocuments.clear();
        notifyListeners(new ClearedEvent());

        if (mState != null) {
            mState.cleanupState();
        }
        mState = newState;
        mState.enterState();
    }

    /**
     * A call from another thread reposts itself to the main thread and returns, so listeners are
     * called only there.
     */
    public void notifyListeners(final Event e) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Iterator<Listener> it = listeners.keySet().iterator();
            while (it.hasNext()) {
                Listener listener = it.next();
                // it is possible for WeakReferences to get garbage collected without us noticing it yet
                if (listener != null) {
                    e.dispatch(listener);
                }
            }
        } else {
            ThreadQueue.postToMain(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(e);
                }
            });
        }
    }

    /**
     * Each event carries its data and calls the matching Listener method.
     */
    public interface Event {
        void dispatch(Listener listener);
    }

    public static class CompleteListEvent implements Event {
        public CompleteListEvent(boolean isComplete2, String syncError)
        {
            isComplete = isComplete2;
            error = syncError;
        }

        private boolean isComplete;
        private String error;

        public void dispatch(Listener listener) {
            listener.onCompleteChanged(isComplete, error);
        }
    }

    public static class IndexSavedEvent implements Event {
        public void dispatch(Listener listener) {
            listener.onIndexSaved();
        }
    }

    public static class ProxyAddedEvent implements Event {
        public DocumentSummary proxy;

        public ProxyAddedEvent(DocumentSummary proxy2) {
            proxy = proxy2;
        }

        public void dispatch(Listener listener) {
            listener.onProxyAdded(proxy);
        }
    }

    public static class DocumentDeletedEvent implements Event {
        public String url;

        public DocumentDeletedEvent(String url2) {
            url = url2;
        }

        public void dispatch(Listener listener) {
            listener.onDocumentDeleted(url);
        }
    }

    public static class ProxyUpdatedEvent implements Event {
        public DocumentSummary proxy;

        public ProxyUpdatedEvent(DocumentSummary proxy2) {
            proxy = proxy2;
        }

        public void dispatch(Listener listener) {
            listener.onProxyUpdated(proxy);
        }
    }

    public static class ClearedEvent implements Event {
        public ClearedEvent() {
        }

        public void dispatch(Listener listener) {
            listener.onCleared();
        }
    }

    /**
     * Keeps the section order by putting the incoming summary at the index of the entry it
     * replaces.
     */
    public static class ProxyReplacer implements NodeVisitor {
        public DocumentSummary proxy;
        public ProxyReplacer(DocumentSummary proxy2) {
            proxy = proxy2;
        }

        public boolean visit(DocumentSummary otherProxy, ProxyNode node) {
            boolean found = otherProxy.fileUrl.equals(proxy.fileUrl);
            if(found) {
                int index = node.proxies.indexOf(otherProxy);
                node.proxies.set(index, proxy);
            }
            return found;
        }
    }

    /**
     * Creates a document for idea and lists it first in the section whose identifier is section.
     */
    public void createDocument(Idea idea, String section, LocalizationListener listener) {
        // The index and search cache are updated in IdeaCreationCallback only once the backend
        // reports the created document.
        mState.createDocument(idea, new IdeaCreationCallback(this, section, 0, listener));
    }

    /**
     * Returns the active backend, which changes with each switchState.
     */
    public PersistenceState getDocumentBundle() { return mState; }

    public void fetchDocument(String fileUrl, LocalizationListener callback) {
        Logger2.write("PersistenceController", ">>fetchDocument " + fileUrl);

        mState.fetchDocument(fileUrl, callback);
    }

    /**
     * Sums nodeCount over the summaries; counts 3, 5 and 1 give 9, and an empty list gives 0.
     */
    public static int countElements(ArrayList<DocumentSummary> summaries) {
        int result = 0;
        for (DocumentSummary proxy : summaries) {
            result += proxy.nodeCount;
        }
        return result;
    }

    /**
     * At most one search is kept: starting a new one aborts the previous one.
     */
    public SearchRequest mCurrentSearch;
    public SearchRequest startSearch(String term, SearchRequest.SearchListener documentCallback) {
        if (mCurrentSearch != null) {
            mCurrentSearch.abort();
            mCurrentSearch = null;
        }
        mCurrentSearch = new SearchRequest(mProxyMap);
        mCurrentSearch.listener = documentCallback;
        mCurrentSearch.searchTerm = term;
        mCurrentSearch.ready = true;
        mCurrentSearch.ignoredFiles = new ArrayList<>();

        mCurrentSearch.repeatUntilReady();
        return mCurrentSearch;
    }

    /**
     * Chooses the backend from hasLinkedAccount and switches only when the current backend is of
     * the other kind, so repeated calls leave a matching backend running. A Dropbox backend gets
     * the stored token and a "dropbox" folder under the app's files directory.
     */
    public void updateStorageState() {
        Logger2.write("PersistenceController", "observePossibleStatusChange called");
        // Goes through getInstance, so this must run only after instance is assigned, which
        // getInstance does before calling here.
        boolean linked = PersistenceController.getInstance().hasLinkedAccount();
        Logger2.write("PersistenceController", "hasLinkedAccount = " + linked);
        String name = mState == null ? "NULL" : mState.getClass().getName();
        Logger2.write("PersistenceController", "currentState = " + name);
        if(linked) {
            Logger2.write("PersistenceController", "CASE: We should be using Dropbox NEW v2 API storage");
            if (mState == null || !(mState instanceof DropboxFolderManager)) {
                AnalyticsTracker t = Settings2.analytics;
                t.trackEvent("using_dropbox");
                File dropboxPath = new File(Settings2.context.getFilesDir(), "dropbox");
                switchState(new DropboxFolderManager(mListener2, Settings2.getPrefs().getString("dropbox_access_token", null), dropboxPath));
            }
        }
        else {
            Logger2.write("PersistenceController", "CASE: We should be using Local storage");

            AnalyticsTracker t = Settings2.analytics;
            t.trackEvent("using_local_storage");
            if(mState == null || !(mState instanceof LocalStorageState))
                switchState(new LocalStorageState(mListener2));
        }
    }
}
