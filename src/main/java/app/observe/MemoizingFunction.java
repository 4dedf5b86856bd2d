package app.observe;

import java.util.Map;

/**
 * Caches compute's results in the given map, keyed by input: the first call for an input computes
 * and stores the result, and later calls return the stored value. A null result is never stored,
 * so it is computed again on every call for that input.
 */
public final class MemoizingFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final Map cache;
    public final kotlin.jvm.functions.Function1 compute;

    @Override
    public final Object invoke(Object input) {
        Map map = this.cache;
        Object newValue = map.get(input);
        if (newValue == null) {
            newValue = compute.invoke(input);
            map.put(input, newValue);
        }
        return newValue;
    }

    public MemoizingFunction(Map map, kotlin.jvm.functions.Function1 function) {
        super(1);
        this.cache = map;
        this.compute = function;
    }
}
