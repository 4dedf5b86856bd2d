/*
 * Lazily builds a SectionContentViewDef for one section from its captured focus point, editor,
 * grid flag, adder flag and the section's items. A nested function object supplies a drag-match
 * progress that is 1 only when the captured marker is a SectionDrag for this same section, and 0
 * otherwise.
 */
package app.animation.model;

import com.brirolia.mindly.library.generated.GPoint;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

@SuppressWarnings("WeakerAccess")
public final class ViewStateSupplier extends Lambda<SectionContentViewDef> implements Function0<SectionContentViewDef> {

    public final GPoint focusPoint;
    public final ListItemMarker impediment;
    public final IdeaListSection section;
    public final SectionEditor animation;
    public final boolean gridMode;
    public final boolean hasBigAdder;

    /**
     * section must be non-null, because invoke reads its items and MatchProgress reads its
     * identifier.
     */
    public ViewStateSupplier(GPoint focusPoint, ListItemMarker impediment, IdeaListSection section, SectionEditor animation, boolean gridMode, boolean hasBigAdder) {
        super(0);

        this.focusPoint = focusPoint;
        this.impediment = impediment;
        this.section = section;
        this.animation = animation;
        this.gridMode = gridMode;
        this.hasBigAdder = hasBigAdder;
    }

    @Override
    public SectionContentViewDef invoke() {
        // A fresh MatchProgress is made on each call and reads the outer fields at that moment.
        MatchProgress progress = new MatchProgress();
        // The constructor arguments go in the order editor, focus point, grid mode, items, big
        // adder flag, then progress.
        return new SectionContentViewDef(animation, focusPoint, gridMode, section.items, hasBigAdder, progress.progress());
    }

    /**
     * 1 when the section being dragged is this section, 0 otherwise.
     */
    private final class MatchProgress extends Lambda<Double> implements Function0<Double> {
        MatchProgress() {
            super(0);
        }

        public double progress() {
            // The keys are compared with Intrinsics.areEqual, which also handles null values; a
            // marker of any other type gives 0.
            boolean result = impediment instanceof SectionDrag &&
                             Intrinsics.areEqual(((SectionDrag)impediment).sectionKey, section.identifier);
            return result ? 1 : 0;
        }
        @Override
        public Double invoke() {
            // Boxes the primitive result so the class can serve as a Function0 of Double.
            return progress();
        }
    }
}
