package app.observe;

import java.util.Map;

public final class MemoizingFunction extends i.u.c.l_2 implements i.u.b.l_2 {
    public final Map cache;
    public final i.u.b.l_2 compute;

    @Override
    public final Object invoke(Object input) {
        Map map = this.cache;
        Object newValue = map.get(input);
        // A null result is never cached, so an input that computes to null is recomputed on every
        // call.
        if (newValue == null) {
            newValue = compute.invoke(input);
            map.put(input, newValue);
        }
        return newValue;
    }

    public MemoizingFunction(Map map, i.u.b.l_2 function) {
        super(1);
        this.cache = map;
        this.compute = function;
    }
}
