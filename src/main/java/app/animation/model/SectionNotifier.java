/*
 * Ignores the rectangle it receives and dispatches SectionEditingEnding to the idea list with the
 * captured title and description, so any rectangle callback can end editing.
 */
package app.animation.model;

import com.brirolia.mindly.crossplatform.generated.IdeaListGV;

import app.ui.model.event.Rect2;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SectionNotifier extends Lambda<Unit> implements Function1<Rect2, Unit> {

    public final String title;
    public final String description;
    public final IdeaListGV ideaList;

    @Override
    public Unit invoke(Rect2 arg) {
        // The rectangle must be non-null even though it is unused.
        Intrinsics.checkNotNullParameter(arg, "<anonymous parameter 0>");
        this.ideaList.dispatch(new SectionEditingEnding(this.title, this.description));
        return Unit.INSTANCE;
    }

    public SectionNotifier(IdeaListGV ideaList, String title, String description) {
        super(1);
        this.ideaList = ideaList;
        this.title = title;
        this.description = description;
    }

}
