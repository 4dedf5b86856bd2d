/*
 * Given an area, dispatches SectionEditingStarted for the captured section to the idea list. The
 * area is first shifted by the origin of the captured impactedArea.
 */
package app.animation.model;

import com.brirolia.mindly.crossplatform.generated.IdeaListGV;

import app.ui.model.event.Rect2;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class IdeaListImpactHandler extends Lambda<Unit> implements Function1<Rect2, Unit> {

    public final IdeaListGV ideaList;
    public final Rect2 impactedArea;
    public final String sectionId;

    @Override
    public Unit invoke(Rect2 area) {
        Intrinsics.checkNotNullParameter(area, "impactedArea");
        // E.g. an area at (5, 10) with an impactedArea origin of (100, 200) is dispatched at (105,
        // 210).
        this.ideaList.dispatch(new SectionEditingStarted(this.sectionId, area.translate(this.impactedArea.getOrigin())));
        return Unit.INSTANCE;
    }

    public IdeaListImpactHandler(IdeaListGV ideaList, Rect2 impactedArea, String sectionId) {
        super(1);
        this.ideaList = ideaList;
        this.impactedArea = impactedArea;
        this.sectionId = sectionId;
    }
}
