package app.observe;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Each call creates an independent counter function whose first invocation returns 1, then 2, and
 * so on.
 */
public final class IdGeneratorFactory {
    public static final Function0 createIDGenerator() {
        Ref.IntRef counter = new Ref.IntRef();
        counter.element = 0;
        return new IdIncrementer(counter);
    }
}
