/*
 * Zero-argument Kotlin function object that, when invoked, passes its captured frame rectangle to
 * a one-argument block. The value 0 given to Lambda is its arity, matching Function0.
 */
package app.ui.model.event;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FrameAction extends Lambda<Unit> implements Function0<Unit> {
    public final Function1 block;
    public final Rect2 frame;

    public FrameAction(Function1 block, Rect2 frame) {
        super(0);
        this.block = block;
        this.frame = frame;
    }

    @Override
    public Unit invoke() {
        block.invoke(frame);
        return Unit.INSTANCE;
    }
}
