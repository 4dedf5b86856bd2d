/*
 * Mutable holder for one vertical layout entry (a path, its offset and its size) with value-based
 * equality, hashing and string form.
 */
package app.animation.model;

import app.ui.model.event.Size;
import kotlin.jvm.internal.Intrinsics;

public final class VerticalLayoutEntry {
    public Object path;
    public double offset;
    public Size size;

    public VerticalLayoutEntry(Object path, double offset, Size size) {
        this.path = path;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference short-circuits to true before any field comparison.
        if (this != other) {
            if (other instanceof VerticalLayoutEntry) {
                VerticalLayoutEntry entry = (VerticalLayoutEntry)other;
                // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
                // matches the doubleToLongBits hashing below.
                if (Intrinsics.areEqual(this.path, entry.path) && Double.compare(this.offset, entry.offset) == 0 && Intrinsics.areEqual(this.size, entry.size)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }


    @Override
    public int hashCode() {
        Object path = this.path;
        // A null path or size contributes 0. The fields are public and mutable, so changing them
        // after insertion into a hash set or map breaks lookups.
        int subhash = 31 * (path != null ? path.hashCode() : 0);
        long offsetBits = Double.doubleToLongBits(this.offset);
        // Folds the 64-bit offset pattern into an int by XORing its high and low halves.
        subhash += (int)(offsetBits ^ offsetBits >>> 32);
        Size size = this.size;
        return subhash * 31 + (size != null ? size.hashCode() : 0);
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VerticalLayoutEntry(path=");
        builder.append(this.path);
        builder.append(", offset=");
        builder.append(this.offset);
        builder.append(", size=");
        builder.append(this.size);
        builder.append(")");
        return builder.toString();
    }
}
