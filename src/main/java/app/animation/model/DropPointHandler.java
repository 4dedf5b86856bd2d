/*
 * Ignores the point it receives and calls the owner's onEditingBegan callback with
 * Defaults.ZERO_RECT, so a point event becomes an editing-began call.
 */
package app.animation.model;

import com.brirolia.mindly.library.generated.GPoint;

import app.ui.model.event.Defaults;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DropPointHandler extends Lambda<Unit> implements Function1<GPoint, Unit> {

    public final SectionHeaderCallbacks owner;
    public DropPointHandler(SectionHeaderCallbacks owner) {
        super(1);
        this.owner = owner;
    }

    @Override
    public Unit invoke(GPoint arg) {
        // The point must be non-null even though its value is never used.
        Intrinsics.checkNotNullParameter(arg, "<anonymous parameter 0>");

        Function1 onEditingBegan = this.owner.onEditingBegan;
        onEditingBegan.invoke(Defaults.ZERO_RECT);
        return Unit.INSTANCE;
    }
}
