/*
 * One-argument function that moves an incoming frame by the captured frame's origin and hands the
 * result to the wrapped block. The arity 1 passed to Lambda matches Function1.
 */
package app.ui.model.event;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FrameMapper extends Lambda<Unit> implements Function1<Rect2, Unit> {
    public final Function1 block;
    public final Rect2 frame;

    public FrameMapper(Function1 block, Rect2 frame) {
        super(1);
        this.block = block;
        this.frame = frame;
    }

    @Override
    public Unit invoke(Rect2 originalFrame) {
        // For example, an incoming frame combined with a captured origin of (10, 20) is translated
        // by that origin before the block sees it.
        Object translated = ((Rect2) originalFrame).translate(frame.getOrigin());
        block.invoke(translated);
        return Unit.INSTANCE;
    }

}
