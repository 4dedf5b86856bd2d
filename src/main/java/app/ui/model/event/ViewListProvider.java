/*
 * NodeSource that also supplies a list of GView items to display.
 */
package app.ui.model.event;

import com.brirolia.mindly.library.GArrayList;
import com.brirolia.mindly.library.generated.GView;

public interface ViewListProvider extends NodeSource {
    public GArrayList<GView> getViews();
}
