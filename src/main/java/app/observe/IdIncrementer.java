package app.observe;

import kotlin.jvm.internal.Ref;

/**
 * Returns the next int from the counter it was given, incrementing first, so a counter at 0 yields
 * 1; instances sharing one IntRef share one sequence.
 */
public final class IdIncrementer extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final Ref.IntRef counter;

    public IdIncrementer(Ref.IntRef counter) {
        super(0);
        this.counter = counter;
    }

    @Override
    public final Object invoke() {
        return ++this.counter.element;
    }
}
