package app.observe;

import i.u.b.a_2;
import i.u.c.z;

public final class IdGeneratorFactory {
    /**
     * Each generator gets its own counter starting at 0, so its first id is 1.
     */
    public static final a_2 createIDGenerator() {
        z counter = new z();
        counter.a = 0;
        return new IdIncrementer(counter);
    }
}
