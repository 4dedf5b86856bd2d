package app.animation.model;

import app.idea.list.DropZone;
import app.ui.Settings2;
import app.ui.model.event.ContextBinder;
import app.ui.model.event.GContext;
import app.ui.model.event.NodeSource;
import app.ui.model.event.Size;
import app.view.compat.ViewCompatHelpers;
import com.brirolia.mindly.crossplatform.generated.IdeaViewDef;

/**
 * An [IdeaViewLayout] builds the layout of an idea view, given the view model [IdeaViewDef]
 */
public final class IdeaViewLayout implements NodeSource {

    public final GContext view;
    public final IdeaViewDef def;
    public final Size size;

    /**
     * Binds the node to a native view whose kind depends on the role and the device, and keeps def
     * and size unchanged.
     */
    public IdeaViewLayout(ContextBinder node, IdeaViewDef def, Size size) {
        // List items on tablets are bound as document views.
        String key = "IdeaViewNative";
        if (def.getRole() == DropZone.listItem) {
            if (Settings2.isTablet()) {
                key = "DocViewNative";
            }
        }
        // Only list items on tablets use DocViewNative; every other role, and list items on
        // phones, use IdeaViewNative.
        this.view = ViewCompatHelpers.bindContextWithKey(node, key);
        this.def = def;
        this.size = size;
    }

    @Override
    public GContext getContext() {
        return view;
    }

    @Override
    public Size getSize() {
        return size;
    }
}
