/*
 * Supplies the debug flag as a zero-argument function; it returns false, so DebugLog.DEBUG_ENABLED
 * is false and debug logging stays off.
 */
package app.idea.list;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DebugFlagProvider extends Lambda implements Function0 {

    public static final DebugFlagProvider INSTANCE = new DebugFlagProvider();

    public DebugFlagProvider() {
        super(0);
    }

    @Override
    public Object invoke() {
        return Boolean.FALSE;
    }
}
