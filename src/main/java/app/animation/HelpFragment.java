/*
 * Shows a help page inside a fragment: onCreateView builds a fresh HelpView, which stacks a close
 * bar over a WebView loading a language-specific HTML asset. The close bar reports back to this
 * fragment, which hands itself to the host activity's closeFragment, so any hosting activity must
 * implement FragmentCloser. Most lifecycle overrides only log after calling the superclass;
 * onPause also calls Settings2.markStartTime.
 */
package app.animation;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brirolia.mindly.base.CompositeView;

import app.ui.Settings2;
import app.common.Logger2;
import app.text.Strings;

public class HelpFragment extends Fragment implements CloseBar.CloseBarDelegate {

    public static final int DEFAULT_FLAGS = 0;

    public interface FragmentCloser {
        void closeFragment(Fragment fragment);
    }

    /**
     * Null until onCreateView first runs, then replaced by the new view on each call.
     */
    public HelpView helpView;

    public HelpFragment() {
        Logger2.buffer.write("HelpViewFragment", ">>HelpViewFragment: new instance");
        // Mindly: disable option menu for Help
        setHasOptionsMenu(false);
    }

    /**
     * CloseBar callback: close the help view
     */
    @Override
    public void onCloseRequested() {
        Logger2.buffer.write("HelpViewFragment", ">>pleaseCloseTheView in Callback");
        // The cast throws ClassCastException if the host activity does not implement
        // FragmentCloser, and getActivity returns null once the fragment is detached.
        FragmentCloser closer = (FragmentCloser) getActivity();
        closer.closeFragment(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.buffer.write("HelpViewFragment", ">>onActivityCreated for HelpViewFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.buffer.write("HelpViewFragment", ">>onCreate for HelpViewFragment: savedInstanceState="+savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.buffer.write("HelpViewFragment", ">>onCreateView for HelpViewFragment");
        HelpView retval = new HelpView();
        helpView = retval;
        return retval;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger2.buffer.write("HelpViewFragment", ">>onDetach for HelpViewFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        Settings2.markStartTime();
        Logger2.buffer.write("HelpViewFragment", ">>onPause for HelpViewFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger2.buffer.write("HelpViewFragment", ">>onSaveInstanceState for HelpViewFragment");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.buffer.write("HelpViewFragment", ">>onStart for SolarSystemViewFragment");
    }

    /**
     * Interior view that does most of the heavy lifting for this fragment
     */
    public class HelpView extends CompositeView {
        public CloseBar titleBar;
        public WebView webView;

        /**
         * As an inner class, HelpView can register the enclosing fragment as the close bar's
         * delegate; each instance builds its own WebView.
         */
        public HelpView() {
            super(Settings2.context);

            titleBar = new CloseBar();
            titleBar.setDelegate(HelpFragment.this);
            titleBar.setTitle(Settings2.localize("InfoView:Title", "Help"));
            addView(titleBar);

            webView = new WebView(getContext());
            String url = Strings.newBuilder("file:///android_asset/lang_").append(Settings2.localizer.language).append("/help.html").toString();
            webView.loadUrl(url);
            addView(webView);

            // The web view was added after the title bar; bringing the bar to the front keeps it
            // drawn on top.
            bringChildToFront(titleBar);
        }

        @Override
        public void onMeasure(int widthSpec, int heightSpec) {
            // Determine parent-provided width and height
            int width = -1;
            int height = -1;
            // Any mode other than UNSPECIFIED, including AT_MOST, takes the spec size as the
            // width; UNSPECIFIED falls back to 1000 pixels.
            if (MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED) {
                width = MeasureSpec.getSize(widthSpec);
            }
            // Sensible default in unlikely case that width is not specified
            if (width == -1) {
                width = 1000;
            }
            // Sensible default in unlikely case that height is not specified
            if (MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED) {
                height = MeasureSpec.getSize(heightSpec);
            }
            if (height == -1) {
                height = 1000;
            }
            // Measure the title bar
            measureChild(titleBar, width, 0);
            // The bar must be measured first, because the web view's height subtracts the bar's
            // measured height.
            setChildPosition(titleBar, 0, 0);
            // Measure the web view
            measureChild(webView, width, height - titleBar.getMeasuredHeight());
            // With a height of 1000 and a 120-pixel bar, the web view gets 880 pixels and starts
            // at the bar's bottom edge.
            setChildPosition(webView, 0, getChildBottom(titleBar));
            Logger2.buffer.write("HelpViewFragment", Strings.concat("Measured width ", width, " height ", height));
            // Reports the full resolved size, whatever the children measured.
            setMeasuredDimension(width, height);
        }
    }
}
