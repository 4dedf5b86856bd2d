/*
 * Moves a section drag into the progressing state. Each call copies the drag's key, anchor delta
 * and timing, and takes the height, drag point, section list and flag from the captured values.
 */
package app.animation.model;

import com.brirolia.mindly.library.GArrayList;
import com.brirolia.mindly.library.generated.Action;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SectionDragReducer extends Lambda<SectionDrag> implements Function1<SectionDrag, SectionDrag> {

    public final double draggedHeight;
    public final Action action;
    public final GArrayList sections;
    public final boolean flag;

    public SectionDragReducer(double draggedHeight, Action action, GArrayList sections, boolean flag) {
        super(1);
        this.draggedHeight = draggedHeight;
        this.action = action;
        this.sections = sections;
        this.flag = flag;
    }

    @Override
    public SectionDrag invoke(SectionDrag drag) {
        Intrinsics.checkNotNullParameter(drag, "sectionDrag");
        // The captured action must be a SectionDragUpdated; any other action type makes this cast
        // throw ClassCastException.
        return new SectionDrag(drag.sectionKey, drag.anchorDelta, SectionState.progressing, drag.phaseStartTime, drag.currentTime, this.draggedHeight, ((SectionDragUpdated) this.action).dragPoint, this.sections, this.flag);
    }

}
