package app.observe;

import i.u.c.z;

/**
 * Increments before returning, so each call yields a value one higher than the last.
 */
public final class IdIncrementer extends i.u.c.l_2 implements i.u.b.a_2 {
    public final z counter;

    public IdIncrementer(z counter) {
        super(0);
        this.counter = counter;
    }

    @Override
    public final Object invoke() {
        return ++this.counter.a;
    }
}
