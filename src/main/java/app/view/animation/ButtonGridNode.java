/*
 * Node that places four image buttons at fixed offsets, each a different wrapping of an
 * ImageButtonNodeView. getViews builds the list anew on each call: a plain button, one with corner
 * radius, shadow and background color, the same with a border stroke added, and one clipped to a
 * rectangle. Each button binds its own child context by name, so its state is kept apart. The size
 * is fixed at construction.
 */
package app.view.animation;

import app.animation.model.ImageButtonNodeView;
import app.ui.model.event.ContextBinder;
import app.ui.model.event.GBorder;
import app.ui.model.event.GColor;
import app.ui.model.event.GContext;
import app.ui.model.event.NodeSource;
import app.ui.model.event.Rect2;
import app.ui.model.event.Shadow;
import app.ui.model.event.Size;
import app.ui.model.event.ViewListProvider;
import app.view.compat.ViewCompatHelpers;

import com.brirolia.mindly.crossplatform.generated.ImageButtonViewDef;
import com.brirolia.mindly.library.GArrayList;
import com.brirolia.mindly.library.generated.ClipGV;
import com.brirolia.mindly.library.generated.GPoint;
import com.brirolia.mindly.library.generated.GView;
import com.brirolia.mindly.library.generated.WrapperGV;

import java.util.ArrayList;
import java.util.List;

public final class ButtonGridNode implements ViewListProvider, NodeSource {

    public final GContext context;

    public final Size size;

    public ButtonGridNode(ContextBinder node, Size size) {

        super();

        // The binder is converted to a GContext once here, and getContext returns that same
        // instance.
        this.context = ViewCompatHelpers.bindContext(node);

        this.size = size;
    }

    @Override
    public GContext getContext() {
        return context;
    }

    @Override
    public GArrayList<GView> getViews() {

        List<GView> items = new ArrayList<GView>();

        {
            // The child keys "adder", "gvA", "gvB" and "gvC" differ, so each button gets its own
            // state.
            ContextBinder ctx = context.child("adder");

            // All four buttons use an identical definition, so only the wrapping differs between
            // them.
            ImageButtonViewDef activeDef = new ImageButtonViewDef("ACCEPT_ICON", "ACCEPT_ICON_ACTIVE", null);

            ImageButtonNodeView view = new ImageButtonNodeView(ctx, activeDef);

            GView gv = ViewCompatHelpers.toGView(view);

            // The first coordinate stays at 100 while the second grows by 50 per button: 100, 150,
            // 200 and 250.
            gv.setOffset(new GPoint(100, 100));
            items.add(gv);
        }

        {
            ContextBinder ctx = context.child("gvA");

            ImageButtonViewDef activeDef = new ImageButtonViewDef("ACCEPT_ICON", "ACCEPT_ICON_ACTIVE", null);

            ImageButtonNodeView view = new ImageButtonNodeView(ctx, activeDef);

            GColor color = new GColor(0.0d, 0.0d, 1.0d, 1.0d);
            GColor shadowColor = new GColor(0.0d, 0.0d, 0.0d, 0.2d);
            Shadow black = new Shadow(shadowColor, 3d, new GPoint(0d, 4d), 0.5d);

            // The wrapper calls chain in order: corner radius 2, then the shadow, then the
            // background color; the result is converted to a GView.
            GView gv = ViewCompatHelpers.toGView(new WrapperGV(view)
                    .withCornerRadius(2d).withShadow(black).withBgColor(color));

            gv.setOffset(new GPoint(100, 150));
            items.add(gv);
        }

        {
            ContextBinder ctx = context.child("gvB");

            ImageButtonViewDef activeDef = new ImageButtonViewDef("ACCEPT_ICON", "ACCEPT_ICON_ACTIVE", null);

            ImageButtonNodeView view = new ImageButtonNodeView(ctx, activeDef);

            GColor color = new GColor(0.0d, 0.0d, 1.0d, 1.0d);
            GColor shadowColor = new GColor(0.0d, 0.0d, 0.0d, 0.2d);
            Shadow black = new Shadow(shadowColor, 3d, new GPoint(0d, 4d), 0.5d);

            WrapperGV wrapped = new WrapperGV(view)
                    .withCornerRadius(4d).withShadow(black).withBgColor(color);
            // The border stroke is added on top of the shadowed, colored wrapper; this wrapper
            // uses corner radius 4 instead of 2.
            GBorder border = new GBorder(4d, new GColor(1, 1, 1, 1));

            GView gv = ViewCompatHelpers.toGView(wrapped.withBorderStroke(border));

            gv.setOffset(new GPoint(100, 200));
            items.add(gv);
        }

        {
            ContextBinder ctx = context.child("gvC");

            ImageButtonViewDef activeDef = new ImageButtonViewDef("ACCEPT_ICON", "ACCEPT_ICON_ACTIVE", null);

            ImageButtonNodeView view = new ImageButtonNodeView(ctx, activeDef);

            // ClipGV restricts the button's drawing to the rectangle created from (5, 0, 24, 24).
            Rect2 rect = Rect2.FACTORY.create(5, 0, 24, 24);

            GView gv = ViewCompatHelpers.toGView(new ClipGV(view, rect));

            gv.setOffset(new GPoint(100, 250));
            items.add(gv);
        }

        // A new list and new views are built on every call, so offsets set here are never shared
        // between calls.
        return new GArrayList<GView>(items);
    }

    @Override
    public Size getSize() {
        return size;
    }
}
