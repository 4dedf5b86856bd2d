/*
 * Node source for a plain image. It binds the context under the key "ImageNative" and takes the
 * size straight from the image definition; getContext and getSize return both as stored.
 */
package app.animation.model;

import com.brirolia.mindly.crossplatform.generated.ImageDef;

import app.ui.model.event.ContextBinder;
import app.ui.model.event.GContext;
import app.ui.model.event.NodeSource;
import app.ui.model.event.Size;
import kotlin.jvm.internal.Intrinsics;
import app.view.compat.ViewCompatHelpers;

public final class ImageNodeView implements NodeSource {

    public final GContext node;
    public final ImageDef def;
    public final Size size;
    public ImageNodeView(ContextBinder node, ImageDef def) {
        Intrinsics.checkNotNullParameter(node, "node");
        Intrinsics.checkNotNullParameter(def, "def");
        this.node = ViewCompatHelpers.bindContextWithKey(node, "ImageNative");
        this.def = def;
        // Unlike ImageButtonNodeView, no resource lookup is needed, because the definition carries
        // its own size.
        this.size = this.def.size;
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
