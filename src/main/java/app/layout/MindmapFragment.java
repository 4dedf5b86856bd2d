/*
 * Shows one idea of a document as a radial mind map under a close bar, and reports back to the
 * host activity when the map is closed or a node is tapped. onCreateView builds the container
 * first. onActivityCreated then reads the file URL and idea identifier from the saved state or the
 * arguments, and loads the document through the host or requests it asynchronously. showIdea hands
 * the idea to the container, which builds a NodeTree, constructs a RadialLayout over it and adds a
 * touchable graph view whose delegate is this fragment. onSaveInstanceState writes the same two
 * keys back, so a recreated fragment reopens the same idea.
 */
package app.layout;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.animation.CloseBar;
import app.common.LocalizationListener;
import app.common.Logger2;
import app.persistence.IdeaDocument;
import app.model.Idea;
import app.ui.Settings2;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.highlights.MainActivity;
import com.brirolia.mindly.mindmap.TouchableGraphView;

public class MindmapFragment extends Fragment implements CloseBar.CloseBarDelegate, GraphCanvasView.GraphCanvasDelegate {
    public static final int DEFAULT_MODE;
    public Idea idea;
    public IdeaDocument document;

    static {
        DEFAULT_MODE = 0;
    }

    /**
     * Callbacks the fragment needs from its activity; getMindmapHost reaches them by casting the
     * activity to MainActivity.
     */
    public interface Host {
        IdeaDocument loadDocument(String fileURL);

        void requestDocument(String fileURL, LocalizationListener doneCallback);

        void onMindmapDone(MindmapFragment mindmapFragment, String ideaIdentifier);
    }

    public MindmapFragment() {
        Logger2.instance.log("MindmapViewFragment", ">>MindmapViewFragment: new instance");

        setHasOptionsMenu(false);
    }

    /**
     * Throws ClassCastException if the fragment is attached to any activity other than
     * MainActivity.
     */
    public final Host getMindmapHost() {
        return (MainActivity) getActivity();
    }

    /**
     * Needs container to exist, which holds once onCreateView has run; an unknown identifier falls
     * back to the document's root idea instead of failing.
     */
    public final void showIdea(final IdeaDocument document, String ideaIdentifier) {
        Logger2.instance.log("MindmapViewFragment", ">>setContent: we have an idea document");

        this.document = document;

        idea = document.idea.findByIdentifier(ideaIdentifier);
        if (idea != null) {
            Logger2.instance.log("MindmapViewFragment", "--onActivityCreated: we found our idea within the document");
        } else {
            Logger2.logError("MindmapViewFragment", "--onActivityCreated: ERROR: Could not found idea within the document, displaying root idea instead");
            idea = this.document.idea;
        }

        // Each call replaces any graph already shown.
        container.showGraph(idea);
    }

    @Override
    public void onCloseRequested() {
        // A null identifier tells the host that no node was chosen.
        Logger2.instance.log("MindmapViewFragment", ">>pleaseCloseTheView in Callback");
        ((MainActivity) getMindmapHost()).onMindmapDone(this,null);
    }

    @Override
    public void onNodeTapped(TreeNode node) {
        // Passes the tapped node's idea identifier to the host.
        Logger2.instance.log("MindmapViewFragment", ">>handleTapOnGraphNode");
        ((MainActivity) getMindmapHost()).onMindmapDone(this, node.idea.identifier);
    }

    public MindmapContainer container;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger2.instance.log("MindmapViewFragment", ">>onActivityCreated for MindmapViewFragment");

        // On a first start there is no saved state, so a copy of the arguments is read instead;
        // getArguments must then be non-null.
        Bundle safeState = savedInstanceState;

        if (safeState == null) {
            Logger2.instance.log("MindmapViewFragment", "--onActivityCreated: NULL savedInstanceState -> starting fragment first time");
            safeState = (Bundle) getArguments().clone();
        }

        String fileURL = safeState.getString("fileURL");
        String ideaIdentifier = safeState.getString("ideaIdentifier");

        Logger2.instance.log("MindmapViewFragment", "--onActivityCreated: savedInstanceState contains fileURL=" + fileURL + ", ideaIdentifier=" + ideaIdentifier);

        // A null document means it is not loaded yet, so it is requested and shown from the
        // callback.
        document = ((MainActivity) getMindmapHost()).loadDocument(fileURL);
        if (document != null) {
            showIdea(document, ideaIdentifier);
        } else {
            Logger2.instance.log("MindmapViewFragment", "--onActivityCreated: no idea document available - will ask for one");
            ((MainActivity) getMindmapHost()).requestDocument(fileURL, new LocalizationListener(){
                @Override
                public void onLocalization(final IdeaDocument imessage) {
                    // If the document cannot be opened, a toast is shown and the map closes with
                    // no selection.
                    if(imessage != null)
                        showIdea(imessage, ideaIdentifier);
                    else
                    {
                        Settings2.showToast( Settings2.localize("DocumentOpeningFailureDialog:Title","Could not open document") );
                        ((MainActivity) getMindmapHost()).onMindmapDone(MindmapFragment.this,null);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger2.instance.log("MindmapViewFragment", ">>onCreate for MindmapViewFragment: savedInstanceState=" + savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.instance.log("MindmapViewFragment", ">>onCreateView for MindmapViewFragment");

        // Created here, and the fragment lifecycle runs this before onActivityCreated, so showIdea
        // can use it.
        this.container = new MindmapContainer();

        return this.container;
    }

    @Override
    public void onDetach() 
    {
        super.onDetach();
        Logger2.instance.log("MindmapViewFragment", ">>onDetach for MindmapViewFragment");        
    }

    @Override
    public void onPause() {
        super.onPause();

        Settings2.markStartTime();

        Logger2.instance.log("MindmapViewFragment", ">>onPause for MindmapViewFragment");
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger2.instance.log("MindmapViewFragment", ">>onResume for MindmapViewFragment=");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger2.instance.log("MindmapViewFragment", ">>onSaveInstanceState for MindmapViewFragment");

        // Stores the keys that onActivityCreated reads; before an idea is shown, it falls back to
        // the original arguments.
        if (document != null && idea != null) {
            Logger2.instance.log("MindmapViewFragment", "--onSaveInstanceState: storing fileURL=" + document.fileUrl + ", ideaIdentifier=" + idea.identifier + "");

            outState.putString("fileURL", document.fileUrl);
            outState.putString("ideaIdentifier", idea.identifier);
        } else {
            Logger2.logWarning("MindmapViewFragment", "--onSaveInstanceState: WARNING - just storing our initial arguments");
            final Bundle bundle = getArguments();
            if (bundle != null) {
                outState.putAll(bundle);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.instance.log("MindmapViewFragment", ">>onStart for SolarSystemViewFragment");
    }

    /**
     * No node is highlighted on this screen, so every draw clears all highlight flags.
     */
    @Override
    public boolean isNodeHighlighted(TreeNode node) {
        return false;
    }

    /**
     * Lays out the close bar across the top and the graph view in the remaining space below it.
     */
    public class MindmapContainer extends CompositeView {
        public GraphCanvasView graphView;
        public CloseBar titleBar;

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = 1000;
            if (MeasureSpec.getMode(widthMeasureSpec) != 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }

            int height = 1000;
            if (MeasureSpec.getMode(heightMeasureSpec) != 0) {
                height = MeasureSpec.getSize(heightMeasureSpec);
            }

            // The title bar is measured first because the graph's height and top come from it: a
            // 1000 pixel height with a 120 pixel bar leaves 880 for the graph.
            this.measureChild(this.titleBar, width, 0);
            this.setChildPosition(this.titleBar, 0, 0);
            // graphView stays null until the first showGraph call.
            if (this.graphView != null) {
                this.measureChild(this.graphView, width, height - this.titleBar.getMeasuredHeight());
                this.setChildPosition(this.graphView, 0, this.getChildBottom(this.titleBar));
            }

            this.setMeasuredDimension(width, height);
        }

        private void showGraph(Idea idea) {
            NodeTree newTree;
            if (this.graphView != null) {
                // The old graph view is removed so the container keeps a single graph.
                this.graphView.removeFromSuperview();
            }

            newTree = new NodeTree(idea);
            // The RadialLayout instance is not kept; only the tree passed to it is used
            // afterwards.
            new RadialLayout(newTree);
            this.graphView = new TouchableGraphView(newTree);
            // Taps and highlight queries from the graph come back to this fragment.
            this.graphView.setDelegate(MindmapFragment.this);
            this.addView(this.graphView);
        }

        public MindmapContainer() {
            super(Settings2.context);

            this.titleBar = new CloseBar();
            // Close requests from the bar go to onCloseRequested.
            this.titleBar.setDelegate(MindmapFragment.this);
            this.titleBar.setTitle(Settings2.localize("MindMapView:Title", "Mindmap"));
            this.addView(this.titleBar);
        }
    }
}
