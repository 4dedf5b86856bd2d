/*
 * Runs a search screen that shows either a list of matching documents or the node graph of one
 * idea document, under a close bar and a search field. onResume chooses the mode: a file URL from
 * the saved state or the arguments opens that document through switchToIdeaDocument; with no URL,
 * switchToIdeaList starts a search whose DocumentCallback fills the list. listView and graphView
 * are nulled whenever their mode is left, and onMeasure and DocumentCallback lay out or fill only
 * views that are non-null. onPause saves the current file URL and search text, and onResume reads
 * them back, so a paused screen reopens where it was.
 */
package com.brirolia.mindly.highlights;

import app.animation.CloseBar;
import app.animation.ViewAnimation;
import app.common.BooleanCallback;
import app.common.ColorPalette;
import app.common.ConverterListener;
import app.common.EventBus;
import app.common.LocalizationListener;
import app.common.Logger2;
import app.common.ThreadQueue;
import app.events.KeyValue;
import app.layout.GraphCanvasView;
import app.layout.NodeTree;
import app.layout.RadialLayout;
import app.layout.TreeNode;
import app.model.ContentType;
import app.model.Idea;
import app.persistence.DocumentSummary;
import app.persistence.IdeaDocument;
import app.persistence.PersistenceController;
import app.persistence.SearchRequest;
import app.ui.Settings2;
import app.ui.IdeaListView;
import app.ui.SearchBarView;
import app.ui.ViewFader;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.mindmap.TouchableGraphView;

public class SearchViewFragment
        extends Fragment
        implements
        SearchBarView.SearchBarListener,
        CloseBar.CloseBarDelegate,
        SharedPreferences.OnSharedPreferenceChangeListener,
        PersistenceController.Listener,
        GraphCanvasView.GraphCanvasDelegate, IdeaListView.Host
{
    public enum SearchState
    {
        Empty,
        Searching,
        SearchReady
    }

    /**
     * Root view of the fragment, which stacks the close bar, the search field and whichever of
     * list or graph is present.
     */
    public class SearchContentView extends CompositeView {

        public SearchContentView() {
            super(Settings2.context);

            needsKeyboardFocus = true;
            setBackgroundColor(ColorPalette.WHITE.color);

            progressBar = null;

            searchBar = new CloseBar();
            searchBar.setDelegate(SearchViewFragment.this);
            searchBar.setTitle(Settings2.localize("Choice.Search", "Search"));
            addView(searchBar);

            searchField = new SearchBarView(SearchViewFragment.this);
            addView(searchField);
        }

        /**
         * The first draw posts the keyboard-focus request to the main thread rather than making it
         * during the draw, and the flag makes this happen only once.
         */
        @Override
        public void onDraw(Canvas canvas) {
            if (needsKeyboardFocus) {
                needsKeyboardFocus = false;
                ThreadQueue.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        searchField.attemptGettingKeyboardFocus();
                    }
                });
            }
            super.onDraw(canvas);
        }

        /**
         * An UNSPECIFIED spec is treated as 1000 px. Children are stacked top to bottom: the
         * search bar sits at 0 and the field sits at the bar's bottom. The list or graph fills
         * what is left, so with a height of 1000 and a field bottom of 200 it gets 800 px starting
         * at y=200.
         */
        @Override
        public void onMeasure(int parentWidthSpec, int parentHeightSpec) {
            int parentWidth = MeasureSpec.getMode(parentWidthSpec) == MeasureSpec.UNSPECIFIED ? 1000 : MeasureSpec.getSize(parentWidthSpec);
            int parentHeight = MeasureSpec.getMode(parentHeightSpec) == MeasureSpec.UNSPECIFIED ? 1000 : MeasureSpec.getSize(parentHeightSpec);

            if (progressBar != null) {
                measureChild(progressBar, -parentWidth, -parentHeight);
                setChildCenter(progressBar, parentWidth / 2, parentHeight / 2);
            }

            measureChild(searchBar, parentWidth, 0);
            setChildPosition(searchBar, 0, 0);

            int searchBarBottom = getChildBottom(searchBar);
            measureChild(searchField, parentWidth, 0);
            setChildPosition(searchField, 0, searchBarBottom);

            int fieldBottom = getChildBottom(searchField);

            if (listView != null) {
                measureChild(listView, parentWidth, parentHeight - fieldBottom);
                setChildPosition(listView, 0, fieldBottom);
            }

            if (graphView != null) {
                measureChild(graphView, parentWidth, parentHeight - fieldBottom);
                setChildPosition(graphView, 0, fieldBottom);
            }

            setMeasuredDimension(parentWidth, parentHeight);
        }

    }

    public ProgressBar progressBar;
    public IdeaListView listView;
    public TouchableGraphView graphView;

    public SearchBarView searchField;
    public SearchContentView contentView;
    public CloseBar searchBar;

    /**
     * The search request whose results are still wanted. DocumentCallback compares replies against
     * it and sets it back to null when its reply arrives.
     */
    public SearchRequest documentSubscription;

    /**
     * The cast requires the attached activity to be a MainActivity; callers cast the result back
     * to MainActivity to reach its methods.
     */
    public final ActivityHost getMainActivity()
    {
        return (MainActivity)getActivity();
    }


    public interface ActivityHost {
    }


    public final static int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }


    // We store the following things in our state:
    // "fileURL" -- the file URL of the idea document we should start viewing. Arg provided when we start.
    // "currentFileURL" -- the file URL of the thing we are actively viewing
    // "currentSearchText" -- text in the search field.
    public IdeaDocument currentDocument;

    public boolean needsKeyboardFocus;

    // true when the fragment was started without a file URL; only then may the idea list be shown
    public boolean rootListOnly;

    /**
     * Use newInstance rather than this constructor directly, since only newInstance sets the
     * "fileURL" argument that onResume reads.
     */
    public SearchViewFragment() {
        Logger2.buffer.write("SearchViewFragment", ">>SearchViewFragment(onConstructor)");
    }

    /**
     * A null URL starts the fragment in list mode, which also sets rootListOnly in onResume and
     * allows returning from a document to the list.
     */
    static public SearchViewFragment newInstance(String optionalFileURL)
    {
        Logger2.buffer.write("SearchViewFragment", ">>newInstance (in SearchViewFragments): optionalFileURL=" + optionalFileURL);
        SearchViewFragment fragment = new SearchViewFragment();
        Settings2.prefsHelper.trackScreen("Search");
        Bundle args = new Bundle();
        args.putString("fileURL", optionalFileURL);
        fragment.setArguments(args);

        Settings2.putEmptyStateBundle("SearchViewFragment");

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger2.buffer.write("SearchViewFragment", ">>onCreateView for SearchViewFragment");
        contentView = new SearchContentView();
        return contentView;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        Logger2.buffer.write("SearchViewFragment", ">>onAttach");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Logger2.buffer.write("SearchViewFragment", ">>onDetach");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Logger2.buffer.write("SearchViewFragment", ">>onActivityCreated for SearchViewFragment: savedInstanceState == null ? " + (savedInstanceState == null));
    }

    /**
     * Undoes the registrations made in onResume and saves the state that onResume restores.
     */
    @Override
    public void onPause() {
        Logger2.buffer.write("SearchViewFragment", ">>onPause for SearchViewFragment");
        super.onPause();

        Settings2.markStartTime();

        Settings2.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        PersistenceController.getInstance().removeListener(this);
        EventBus.getInstance().unregister(this);

        this.contentView.deactivate();

        Bundle state = Settings2.putEmptyStateBundle("SearchViewFragment");
        // The key is always written, even as null, so after any pause the saved value takes
        // precedence over the original argument in onResume.
        if ( this.currentDocument != null)
            state.putString("currentFileURL", this.currentDocument.fileUrl);
        else
            state.putString("currentFileURL", null);

        state.putString("currentSearchText", this.searchField.getSearchText());
        Logger2.buffer.write("SearchViewFragment", "--onPause for SearchViewFragment: resulting state = " + state);
    }

    @Override
    public void onResume() {

        super.onResume();
        Logger2.buffer.write("SearchViewFragment", ">>onResume for SearchViewFragment");

        Bundle argsBundle = getArguments();
        if (argsBundle == null) argsBundle = new Bundle();

        // State from before
        Bundle state = Settings2.getStateBundle("SearchViewFragment");

        // rootListOnly depends only on the original argument, so a fragment opened on a document
        // never gets list mode, even if the saved URL is null.
        String fileURL = argsBundle.getString("fileURL");
        this.rootListOnly = fileURL == null;
        // A saved key replaces the argument URL even when its value is null, which leads to
        // switchToIdeaList.
        if ( state.containsKey("currentFileURL"))
            fileURL = state.getString("currentFileURL");

        this.searchField.setSearchText(state.getString("currentSearchText"));

        if ( fileURL != null)
        {
            Logger2.buffer.write("SearchViewFragment", "--onResume: state contains fileURL=" + fileURL);
            // A document that can be loaded right away is shown immediately; otherwise the
            // activity is asked for it, and if that fails the fragment closes itself after a
            // toast.
            IdeaDocument doc = ((MainActivity)this.getMainActivity()).loadDocument(fileURL);
            if (doc != null)
                this.switchToIdeaDocument(doc);
            else
            {
                Logger2.buffer.write("SearchViewFragment", "--onResume: no idea document available - will ask for one");
                ((MainActivity)getMainActivity()).requestDocument(fileURL, new LocalizationListener() {
                    @Override
                    public void onLocalization(IdeaDocument document) {
                        if (document != null)
                        {
                            switchToIdeaDocument(document);
                        }
                        else
                        {
                            Settings2.showToast(Settings2.localize("DocumentOpeningFailureDialog:Title", "Could not load document"));
                            onCloseRequested();
                        }
                    }
                });
            }
        }
        else
            switchToIdeaList();


        // Listeners are registered after the mode switch and are removed again in onPause.
        Settings2.getPrefs().registerOnSharedPreferenceChangeListener(this);
        PersistenceController.getInstance().addListener(this);

        this.contentView.activate();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        Logger2.buffer.write("SearchViewFragment", ">>onSaveInstanceState for SearchViewFragment (doing nothing)");
    }

    @Override
    public boolean isNodeHighlighted(TreeNode nd)
    {
        // The search text is lowercased here and each candidate string below is lowercased as
        // well, so the comparisons ignore case.
        String searchText = this.searchField.getSearchText().toLowerCase();
        Idea idea = nd.idea;
        if ((idea == null) || (searchText == null) || (searchText.isEmpty()))
        {
            return false;
        }
        // A reference idea is resolved so that the target's text, note and title are the ones
        // compared.
        if (idea.isReference())
        {
            idea = idea.resolve();
        }
        // The text and note are compared only for TEXT ideas, while the title is compared for
        // every type.
        if (idea.type == ContentType.TEXT)
        {
            // First look to see if the searchString is contained within the node's text
            if (idea.getText().toLowerCase().contains(searchText))
            {
                return false;
            }
            // Next, look to see if the searchString is contained within the node's note
            if (idea.getNote() != null)
            {
                if (idea.getNote().toLowerCase().contains(searchText))
                {
                    return false;
                }
            }
        }
        String title = idea.getTitle();
        if ((title != null)&&(title.toLowerCase().contains(searchText)))
        {
            return false;
        }
        return true;
    }


    public final void switchToIdeaDocument(IdeaDocument document)
    {
        Logger2.buffer.write("SearchViewFragment", ">>switchToIdeaDocument: doc = " + document);
        // The back button is enabled only when the fragment began in list mode, since only then
        // can switchToIdeaList succeed.
        this.searchField.setBackButtonEnabled(this.rootListOnly);

        if (this.graphView != null) {
            this.graphView.removeFromSuperview();
            this.graphView = null;
        }

        this.currentDocument = document;
        Idea rootIdea = this.currentDocument.idea;

        // A fresh tree is built from the document's root idea. The RadialLayout is created only
        // for its effect on the tree, and the object itself is not kept.
        NodeTree nodeTree = new NodeTree(rootIdea);
        new RadialLayout(nodeTree);

        TouchableGraphView graphView = new TouchableGraphView(nodeTree);
        graphView.setDelegate(this);
        this.graphView = graphView;

        contentView.addView(this.graphView);

        // listView is nulled before the fade starts, so that onMeasure stops laying it out and
        // DocumentCallback no longer fills it while the animation fades it over 0.3 s.
        if (this.listView != null) {
            IdeaListView tmp = this.listView;
            this.listView = null;
            tmp.setEnabled(false);

            ViewAnimation viewAnimation = new ViewFader(this, tmp);
            viewAnimation.duration = 0.3F;
            viewAnimation.start(tmp);
        }
        this.contentView.requestLayout();
    }

    public final void switchToIdeaList()
    {
        Logger2.buffer.write("SearchViewFragment", ">>switchToIdeaList");
        // Refused for fragments that were opened on a document; only an error is logged, and the
        // current view stays.
        if (!this.rootListOnly)
        {
            Logger2.logError("SearchViewFragment", "LOGIC ERROR: Navigating to idea list is forbidden");
            return;
        }
        this.searchField.setBackButtonEnabled(false);

        // The list is created once and reused when returning from a document.
        if (this.listView == null) {
            this.listView = new IdeaListView(this, true);
            this.contentView.addView(this.listView);
        }

        // Clearing the document makes refreshView search again instead of redrawing a graph.
        this.currentDocument = null;

        // Replaces documentSubscription, so only this new search's results reach the list.
        subscribeToSearch();

        // Fades out the graph in the same way switchToIdeaDocument fades out the list.
        if (this.graphView != null) {
            TouchableGraphView tmp = this.graphView;
            this.graphView = null;
            tmp.setEnabled(false);

            ViewAnimation viewAnimation = new ViewFader(this, tmp);
            viewAnimation.duration = 0.3F;
            viewAnimation.start(tmp);
        }
        this.contentView.requestLayout();
    }

    /**
     * Pops the back stack down to and including this fragment's tag, which removes this fragment
     * along with anything above it.
     */
    @Override
    public void onCloseRequested()
    {
        Logger2.buffer.write("SearchViewFragment", ">>pleaseCloseTheView");
        MainActivity activity = (MainActivity)this.getMainActivity();
        FragmentManager fragmentManager = activity.getFragmentManager();
        fragmentManager.popBackStack(this.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onSearchTextSubmitted() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onSearchCancelled() {
    }

    /**
     * Opens the chosen document inside this fragment instead of leaving it; on failure a toast is
     * shown and the list stays.
     */
    @Override
    public void openIdea(final String fileURL, final boolean isReadOnly)
    {
        Logger2.buffer.write("SearchViewFragment", ">>onDrillDownTo: " + fileURL + "," + isReadOnly + ")");


        PersistenceController.getInstance().fetchDocument(fileURL, new LocalizationListener() {
            @Override
            public void onLocalization(final IdeaDocument document) {
                if (document != null) {
                    Settings2.prefsHelper.trackEvent("nav_search_to_doc");
                    switchToIdeaDocument(document);
                } else
                    Settings2.showToast(Settings2.localize("DocumentOpeningFailureDialog:Title", "Could not open document"));

            }
        });
    }

    @Override
    public void openSettings()
    {
    }

    @Override
    public void deleteIdea(String opCode, String ideaUrl, BooleanCallback callBack) {
    }

    @Override
    public void openSearch() {
    }

    @Override
    public void openMenu() {
    }

    @Override
    public void openImport() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void acceptIdea(String fileURL, Idea preloadedIdea, BooleanCallback optionalCallback)
    {
    }

    /**
     * The fragment is popped before the tap is handed on. With a document open, the host receives
     * that document and a KeyValue is posted that pairs its file URL with the tapped idea's
     * identifier; without one, the tap only closes the search.
     */
    @Override
    public void onNodeTapped(TreeNode node) {
        Logger2.buffer.write("SearchViewFragment", ">>handleTapOnGraphNode");
        Settings2.prefsHelper.trackEvent("nav_search_to_elem");

        final IdeaDocument doc = this.currentDocument;
        final String baseIdeaId = node.idea.identifier;
        MainActivity host = (MainActivity) this.getMainActivity();

        host.getFragmentManager().popBackStack(this.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (doc != null) {
            host.getDocumentData().ideaDocument = doc;
            KeyValue keyValue = new KeyValue();
            keyValue.key = doc.fileUrl;
            keyValue.value = baseIdeaId;

            EventBus.getInstance().postAsync(keyValue);
            return;
        }
    }

    /**
     * Passes the fetched document's root idea to the callback, or null if the fetch fails, so the
     * callback is always answered.
     */
    @Override
    public void onNote(String fileURL, final ConverterListener callback)
    {
        Logger2.buffer.write("SearchViewFragment", ">>loadIdea");
        PersistenceController.getInstance().fetchDocument(fileURL, new LocalizationListener() {
            @Override
            public void onLocalization(IdeaDocument document) {
                if (document != null)
                    callback.onConverted(document.idea);
                else
                    callback.onConverted(null);
            }
        });
    }

    @Override
    public boolean isAttached()
    {
        return false;
    }

    /**
     * Every persistence notification is only logged; the list changes only through a new search.
     */
    @Override
    public void onProxyAdded(DocumentSummary proxy) {
        Logger2.buffer.write("SearchViewFragment", ">>documentAppended : proxy=" + proxy + " BUT we IGNORE!");
    }

    @Override
    public void onCompleteChanged(boolean success, String error)
    {
        Logger2.buffer.write("SearchViewFragment", ">>batchUpdateDone: success=" + success + " possible error=" + error + " BUT we IGNORE! ");
    }

    @Override
    public void onProxyUpdated(DocumentSummary proxy)
    {
        Logger2.buffer.write("SearchViewFragment", ">>documentUpdated: proxy=" + proxy + " BUT we IGNORE!");
    }

    @Override
    public void onDocumentDeleted(String fileUrl) {
        Logger2.buffer.write("SearchViewFragment", ">>documentDeleted fileURL=" + fileUrl + " BUT we IGNORE!");
    }

    @Override
    public void onCleared() {
        Logger2.buffer.write("SearchViewFragment", ">>batchUpdateStarting: Batch update of persistent storage is starting! IGNORING!");
    }

    @Override
    public void onIndexSaved() {
        Logger2.buffer.write("SearchViewFragment", ">>indexDocumentUpdated: we IGNORE!");
    }

    /**
     * The current field text is passed to startSearch, and the returned request is stored so that
     * DocumentCallback can recognise its reply.
     */
    public final void subscribeToSearch() {
        this.documentSubscription = PersistenceController.getInstance().startSearch(this.searchField.getSearchText(), new DocumentCallback(this));
    }

    /**
     * In list mode a new search runs, while in document mode the graph is only redrawn so its
     * highlights follow the current search text.
     */
    public void refreshView() {
        if (currentDocument == null) {
            subscribeToSearch();
        }
        else
        if (this.graphView != null)
            this.graphView.invalidate();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        Logger2.buffer.write("SearchViewFragment", ">>onSharedPreferenceChanged");
    }
}
