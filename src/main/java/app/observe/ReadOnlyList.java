package app.observe;

import com.brirolia.mindly.library.GArrayList;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterable wrapper over a List that also supports add and clear. Built from a GArrayList, it
 * copies that list's items into a new ArrayList; built from a List, it keeps that list itself, so
 * changes made through either are seen by both. The no-argument form starts empty, and copy
 * returns a GArrayList built from the current items.
 */
public final class ReadOnlyList<T> implements Iterable<T>, kotlin.jvm.internal.markers.KMappedMarker {
    public final List<T> items;

    public ReadOnlyList(GArrayList<T> other) {
        this(copyItems(other));
    }

    public ReadOnlyList(List<T> items) {
        super();
        Intrinsics.checkNotNullParameter(items, "items");
        this.items = items;
    }

    public ReadOnlyList() {
        this(new ArrayList<T>());
    }

    public final void add(T item) {
        items.add(item);
    }

    public final void clear() {
        items.clear();
    }

    public final GArrayList<T> copy() {
        return new GArrayList<>(this.items);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    private static <T> List<T> copyItems(final GArrayList<T> other) {
        Intrinsics.checkNotNullParameter(other, "other");
        List<T> result = new ArrayList<>();
        result.addAll(other.items);
        return result;
    }
}
