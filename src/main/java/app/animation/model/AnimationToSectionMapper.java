/*
 * Turns a finishing section drag animation into a SectionDragInfo snapshot. It takes the old
 * drag's key, anchor and frames and the animation's final order, and passes the touch point
 * through the owning SectionController's position mapper.
 */
package app.animation.model;

import com.brirolia.mindly.library.generated.GPoint;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AnimationToSectionMapper extends Lambda<SectionDragInfo> implements Function1<IdeaListSectionDragEnding, SectionDragInfo> {

    public final SectionController owner;

    public AnimationToSectionMapper(SectionController sectionController) {
        super(1);
        this.owner = sectionController;
    }

    @Override
    public SectionDragInfo invoke(IdeaListSectionDragEnding animation) {
        // The phase is ended once currentTime reaches the period's end time and ending before
        // that. For example, currentTime 0.5 against an end time of 0.4 gives ended. The period
        // delay is passed as both the phase start and the phase update time.
        return new SectionDragInfo(animation.oldSectionDrag.sectionKey,
                                   animation.oldSectionDrag.anchorDelta,
                                   animation.timing.currentTime >= animation.timing.period.getEndTime() ? SectionState.ended : SectionState.ending,
                                   animation.timing.period.delay,
                                   animation.timing.period.delay,
                                   animation.timing.currentTime,
                                   this.owner.positionMapper.invoke(animation.oldSectionDrag.touchPoint),
                                   animation.oldSectionDrag.sectionFrames,
                                   animation.finalOrder);
    }
}
