/*
 * Binds a node to the "ResponsiveImageNative" context and takes its layout size from the image
 * definition that AppResources creates for the normal image. The view and size are then exposed
 * through NodeSource.
 */
package app.animation.model;

import app.idea.list.AppResources;
import app.ui.model.event.ContextBinder;
import app.ui.model.event.GContext;
import app.ui.model.event.NodeSource;
import app.ui.model.event.Size;
import app.view.compat.ViewCompatHelpers;
import com.brirolia.mindly.crossplatform.generated.ImageDef;
import com.brirolia.mindly.crossplatform.generated.ResponsiveImageDef;

/**
 * An [ResponsiveImageLayout] builds the layout of a [ResponsiveImageNative], given the view model [ResponsiveImageDef]
 */
public final class ResponsiveImageLayout implements NodeSource {

    public final GContext view;
    public final ResponsiveImageDef def;
    public final Size size;

    public ResponsiveImageLayout(ContextBinder node, ResponsiveImageDef def) {
        this.view = ViewCompatHelpers.bindContextWithKey(node, "ResponsiveImageNative");
        this.def = def;
        // The size is computed once here from the normal image only, so later changes to def do
        // not resize this layout.
        AppResources.ResourceLookup lookup = AppResources.Companion;
        ImageDef imageDef = lookup.createImageDef(def.normalImage);
        this.size = imageDef.size;
    }

    @Override
    public GContext getContext() {
        return this.view;
    }

    @Override
    public Size getSize() {
        return this.size;
    }
}
