/*
 * Receives the result of a section-add request. True dispatches SectionActions.sectionAdded with
 * the captured title and sections and the component's idea list; false dispatches
 * sectionAdditionFailed.
 */
package app.animation.model;

import com.brirolia.mindly.crossplatform.generated.IdeaListComponent;
import com.brirolia.mindly.library.GArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Dispatches the outcome of adding a section to the component.
 */
public final class SectionAdditionCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {

    /**
     * Passed on to sectionAdded as its identity holder.
     */
    public final WaitingTaskCompletion identity;
    public final GArrayList sections;
    public final IdeaListComponent component;
    public final String title;

    public SectionAdditionCallback(IdeaListComponent component, String title, GArrayList sections, WaitingTaskCompletion identity) {
        super(1);

        this.component = component;
        this.title = title;
        this.sections = sections;
        this.identity = identity;
    }

    @Override
    public Unit invoke(Boolean arg) {
        // The argument is unboxed here, so it must be non-null.
        if (arg) {
            IdeaListComponent component = this.component;
            component.dispatch(SectionActions.sectionAdded(this.title, this.sections, component.getIdeaList(), this.identity));
        } else {
            this.component.dispatch(SectionActions.sectionAdditionFailed(this.title));
        }

        return Unit.INSTANCE;
    }

}
