/*
 * Binds a node to the "CircleNative" context and reports, through NodeSource, a square size whose
 * side is the circle's diameter.
 */
package app.animation.model;

import app.ui.model.event.ContextBinder;
import app.ui.model.event.GContext;
import app.ui.model.event.NodeSource;
import app.ui.model.event.Size;
import app.view.compat.ViewCompatHelpers;
import com.brirolia.mindly.crossplatform.generated.CircleDef;

public final class CircleLayout implements NodeSource {

    public final GContext view;
    public final CircleDef def;
    public final Size size;

    public CircleLayout(ContextBinder node, CircleDef def) {
        this.view = ViewCompatHelpers.bindContextWithKey(node, "CircleNative");
        this.def = def;
        // A radius of 10 gives Size(20, 20), so the bounds enclose the whole circle.
        this.size = new Size(this.def.radius * 2.0, this.def.radius * 2.0);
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
