/*
 * Node source for an image button. It binds the given context under the key "ImageButtonNative"
 * and takes its size from the image named by the definition's normalImage, looked up once in the
 * constructor; getContext and getSize return these stored values.
 */
package app.animation.model;

import com.brirolia.mindly.crossplatform.generated.ImageButtonViewDef;

import java.util.Objects;

import app.idea.list.AppResources;
import app.ui.model.event.ContextBinder;
import app.ui.model.event.GContext;
import app.ui.model.event.NodeSource;
import app.ui.model.event.Size;
import kotlin.jvm.internal.Intrinsics;
import app.view.compat.ViewCompatHelpers;

public final class ImageButtonNodeView implements NodeSource {

    public final GContext node;
    public final Size size;
    public final ImageButtonViewDef def;
    public ImageButtonNodeView(ContextBinder node, ImageButtonViewDef def) {
        Intrinsics.checkNotNullParameter(node, "node");
        Intrinsics.checkNotNullParameter(def, "def");
        this.node = ViewCompatHelpers.bindContextWithKey(node, "ImageButtonNative");
        this.def = def;

        AppResources.ResourceLookup lookup = AppResources.Companion;
        String imageName = def.normalImage;
        Objects.requireNonNull(lookup);

        Intrinsics.checkNotNullParameter(imageName, "withImageNamed");
        // Only the normal image is consulted for the size; no other image of the definition
        // affects it.
        this.size = lookup.createImageDef(imageName).size;
    }

    @Override
    public GContext getContext() {
        return node;
    }

    @Override
    public Size getSize() {
        return size;
    }
}
