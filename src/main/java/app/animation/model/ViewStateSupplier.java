package app.animation.model;

import com.brirolia.mindly.library.generated.GPoint;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

@SuppressWarnings("WeakerAccess")
public final class ViewStateSupplier extends Lambda<SectionContentViewDef> implements Function0<SectionContentViewDef> {

    public final GPoint point;
    public final ListItemMarker item;
    public final IdeaListSection section;
    public final SectionEditor dragState;
    public final boolean selectable;
    public final boolean draggable;

    /**
     * sectionItems must be non-null, because invoke reads its items and MatchProgress reads its
     * identifier.
     */
    public ViewStateSupplier(GPoint point, ListItemMarker item, IdeaListSection sectionItems, SectionEditor dragState, boolean selectable, boolean draggable) {
        super(0);

        this.point = point;
        this.item = item;
        this.section = sectionItems;
        this.dragState = dragState;
        this.selectable = selectable;
        this.draggable = draggable;
    }

    @Override
    public SectionContentViewDef invoke() {
        MatchProgress progress = new MatchProgress();
        // The drag progress is read once here as a plain double, so the def receives a fixed 0 or
        // 1 rather than a function.
        return new SectionContentViewDef(dragState, point, selectable, section.items, draggable, progress.progress());
    }

    /**
     * 1 when the section being dragged is this section, 0 otherwise.
     */
    private final class MatchProgress extends Lambda<Double> implements Function0<Double> {
        MatchProgress() {
            super(0);
        }

        public double progress() {
            boolean result = item instanceof SectionDrag &&
                             Intrinsics.areEqual(((SectionDrag)item).sectionKey, section.identifier);
            return result ? 1 : 0;
        }
        @Override
        public Double invoke() {
            return progress();
        }
    }
}
