package app.idea.list;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Logging facade that only logs while debugging is enabled.
 */
public final class DebugLog {

    /**
     * Read once when the class loads. DebugFlagProvider always returns false, so every log call
     * here does nothing.
     */
    public static final boolean DEBUG_ENABLED = (Boolean) DebugFlagProvider.INSTANCE.invoke();

    /**
     * Logs the items, joined by spaces, under the provided tag; without items only the tag is logged.
     */
    public static final void log(String tag, Object... items) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(items, "items");

        if (DEBUG_ENABLED) {
            if (!(items.length == 0)) {
                List<String> strings = new ArrayList<String>(items.length);
                for (Object item: items) {
                    strings.add(String.valueOf(item));
                }
                // Joins the items' string forms with single spaces; for example, (1, null) gives
                // "1 null".
                app.common.Logger2.logError(tag, String.join(" ", strings));
            } else {
                app.common.Logger2.logError("::", tag);
            }
        }
    }
}
