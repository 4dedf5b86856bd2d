/*
 * Returns the sections in their new order at the end of a drag. A final order known to the drag
 * state takes priority and is applied through orderByKeys on section identifiers. Otherwise the
 * dragged section and its rectangle come from dropTarget, an insertion index is found by comparing
 * rectangle centers from the tracker, and the list is rebuilt from an index permutation. Without a
 * drop target, the input list is returned as is.
 */
package app.animation.model;

import com.brirolia.mindly.library.GArrayList;

import java.util.ArrayList;
import java.util.Objects;

import app.ui.model.event.Rect2;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import app.view.compat.ViewCompatHelpers;

/**
 * Orders the sections by the drag's final order when known; otherwise moves the dragged section
 * in front of the first other section whose center lies below the dragged rectangle's center.
 */
public final class SectionOrderComputer extends Lambda<GArrayList<SectionLayout>> implements Function0<GArrayList<SectionLayout>> {

    /**
     * May be null; when it is present and carries a finalOrder, the rectangle logic below is
     * skipped.
     */
    public final SectionDragInfo dragState;
    public final IdeaBasics owner;
    public final GArrayList sections;
    public final SectionRectTracker unordered;
    /**
     * Pair of the dragged SectionLayout and its current rectangle; null leaves the order
     * unchanged.
     */
    public final Pair dropTarget;
    public SectionOrderComputer(SectionDragInfo dragState, IdeaBasics owner, GArrayList sections, SectionRectTracker unordered, Pair dropTarget) {

        super(0);

        this.dragState = dragState;
        this.owner = owner;
        this.sections = sections;
        this.unordered = unordered;
        this.dropTarget = dropTarget;
    }

    @Override
    public final GArrayList<SectionLayout> invoke() {
        SectionDragInfo dragState = this.dragState;
        if (dragState != null) {
            GArrayList finalOrder = dragState.finalOrder;
            if (finalOrder != null) {
                return ViewCompatHelpers.orderByKeys(this.sections, finalOrder, SectionIdentityMapper.INSTANCE);
            }
        }

        IdeaBasics owner = this.owner;
        GArrayList sections = this.sections;
        SectionRectTracker unordered = this.unordered;
        Pair dropTarget = this.dropTarget;
        Objects.requireNonNull(owner);
        Intrinsics.checkNotNullParameter(sections, "sections");
        Intrinsics.checkNotNullParameter(unordered, "unordered");
        Integer dropIndex = null;
        SectionLayout dragged;
        if (dropTarget != null) {
            dragged = (SectionLayout) dropTarget.getFirst();
        } else {
            dragged = null;
        }
        Rect2 draggedRect;
        if (dropTarget != null) {
            draggedRect = (Rect2) dropTarget.getSecond();
        } else {
            draggedRect = null;
        }
        if (dragged != null && draggedRect != null) {
            int size = sections.items.size();
            int index = 0;
            Integer found;
            while (true) {
                if (index >= size) {
                    found = null;
                    break;
                }
                SectionLayout section = (SectionLayout) sections.items.get(index);
                if (Intrinsics.areEqual(dragged.definition.identifier, section.definition.identifier)) {
                    found = index;
                    break;
                }
                index++;
            }
            // The dragged section must be present in sections; otherwise checkNotNull throws.
            Intrinsics.checkNotNull(found);
            int originalIndex = found;
            int count = sections.items.size();
            for (int i = 0; i < count; i++) {
                SectionLayout section = (SectionLayout) sections.items.get(i);
                Rect2 rect = unordered.rectFor(new SectionKey(section.definition.identifier));
                // Every section needs a rectangle in the tracker, or checkNotNull throws.
                Intrinsics.checkNotNull(rect);
                // The dragged section is excluded so it cannot serve as its own insertion point.
                if (draggedRect.getCenter().y < rect.getCenter().y && !Intrinsics.areEqual(section.definition.identifier, dragged.definition.identifier)) {
                    dropIndex = i;
                    break;
                }
            }
            // With no section below the dragged center, the target is the list size, i.e. the end.
            // The minimum of 1 keeps the section at position 0 in front: a drop above it lands
            // right after it.
            int target = Math.max(1, dropIndex != null ? dropIndex.intValue() : sections.size());
            IntRange range = RangesKt.until(0, sections.size());
            Intrinsics.checkNotNullParameter(range, "other");
            ArrayList order = new ArrayList<>();
            CollectionsKt.addAll(order, range);
            Intrinsics.checkNotNullParameter(order, "items");
            // E.g. sections A, B, C, D with D (original 3) dropped between A and B: target 1, so
            // [0,1,2,3] becomes [0,3,1,2,3]; the old slot moves to 4, and removing it gives
            // [0,3,1,2], i.e. A, D, B, C. Dragging A to the bottom gives target 4 and [1,2,3,0].
            order.add(target, Integer.valueOf(originalIndex));
            // Inserting before the old slot shifts that slot right by one, so the index to remove
            // must move with it.
            if (target < originalIndex) {
                originalIndex++;
            }
            if (order.size() > originalIndex) {
                order.remove(originalIndex);
            }
            // Maps the permuted indices back to the SectionLayout objects.
            Iterable indices = new GArrayList<>(order).items;
            ArrayList reordered = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
            for (Number number : (Iterable<Number>) indices) {
                reordered.add((SectionLayout) sections.get(number.intValue()));
            }
            return new GArrayList<>(reordered);
        }
        return sections;
    }
}
