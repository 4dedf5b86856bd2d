/*
 * Fades a view out over one animation run and removes it from its parent when the run ends.
 */
package app.ui;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.highlights.SearchViewFragment;

import app.animation.ViewAnimation;

public class ViewFader extends ViewAnimation {

    public final CompositeView targetView;

    public ViewFader(SearchViewFragment fragment, CompositeView targetView) {
        super();
        this.targetView = targetView;
    }

    @Override
    public void onUpdate(float advanceFactor) {
        targetView.setAlpha(1 - advanceFactor);
    }

    @Override
    public void onFinished(boolean cancelled) {
        // Runs even when cancelled, so an interrupted fade still removes the view.
        targetView.removeFromSuperview();
    }
}
