/*
 * Turns an in-progress SectionDrag into a SectionDragInfo. Key, anchor, phase, timing and frames
 * are copied unchanged, and the touch point is translated through the owning SectionController's
 * position mapper.
 */
package app.animation.model;

import com.brirolia.mindly.library.GArrayList;
import com.brirolia.mindly.library.generated.GPoint;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SectionDragMapper extends Lambda<SectionDragInfo> implements Function1<SectionDrag, SectionDragInfo> {

    public final SectionController owner;

    public SectionDragMapper(SectionController sectionController) {
        super(1);
        this.owner = sectionController;
    }

    @Override
    public SectionDragInfo invoke(SectionDrag sectionDrag) {
        String sectionKey = sectionDrag.sectionKey;
        GPoint anchorDelta = sectionDrag.anchorDelta;
        SectionState sectionState = sectionDrag.phase;
        double phaseStartTime = sectionDrag.phaseStartTime;
        double phaseUpdateTime = sectionDrag.phaseUpdateTime;
        double currentTime = sectionDrag.currentTime;
        GPoint position = this.owner.positionMapper.invoke(sectionDrag.touchPoint);
        GArrayList<FrameWithKey> sectionFrames = sectionDrag.sectionFrames;
        // The final order is null here, whereas the drag-ending mapper supplies the animation's
        // final order.
        return new SectionDragInfo(sectionKey, anchorDelta, sectionState, phaseStartTime, phaseUpdateTime, currentTime, position, sectionFrames, null);
    }
}
