package app.observe;

import com.brirolia.mindly.library.GArrayList;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Wraps a HashMap: lookup returns the stored value, or null when the key is absent, and toEntries
 * turns every entry into a ZipPair collected in a new GArrayList. That list is pre-sized to the
 * entry count, and its order follows HashMap iteration rather than insertion order.
 */
public final class SafeMap<K, V> {
    public HashMap<K, V> map;

    public SafeMap() {
        this.map = new HashMap<>();
    }

    public final V lookup(K k) {
        return map.get(k);
    }

    public final GArrayList<ZipPair<K, V>> toEntries() {
        Set entrySet = map.entrySet();
        Intrinsics.checkNotNullExpressionValue(entrySet, "dict.entries");
        int defaultSize = 10;
        ArrayList entries = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(entrySet, defaultSize));
        Iterator iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            ZipPair pair = new ZipPair(((Map.Entry) next).getKey(), ((Map.Entry) next).getValue());
            entries.add(pair);
        }
        return new GArrayList(entries);
    }
}
