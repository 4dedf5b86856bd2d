/*
 * Holds a replaceable callback block that CallbackRunner invokes when one is set; setBlock
 * replaces it.
 */
package app.idea.list;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CallbackHolder {
    public Function0<Unit> mBlock;    // Callback to use.
    public boolean pending;

    public static final void setBlock(CallbackHolder holder, Function0 block) {
        holder.mBlock = block;
    }
}
