/*
 * Used as a state reducer for a SectionEditingEnding action. It reads the current impediment and
 * removes it only when that impediment is a SectionBeingEdited whose sectionIdentifier equals the
 * action's identifier.
 */
package app.animation.model;

import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState;
import com.brirolia.mindly.crossplatform.generated.IdeaListViewInput;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Clears the impediment when it is the edited section that the action ends; otherwise yields null.
 */
public final class IdeaListStateReducer extends Lambda<IdeaListComponentState>
        implements Function2<IdeaListViewInput, IdeaListComponentState, IdeaListComponentState> {

    public final SectionEditingEnding action;

    @Override
    public final IdeaListComponentState invoke(IdeaListViewInput input, IdeaListComponentState oldState) {
        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(oldState, "oldState");

        ListItemMarker impediment = oldState.getImpediment();
        SectionBeingEdited edited = !(impediment instanceof SectionBeingEdited) ? null : (SectionBeingEdited) impediment;
        if (edited != null && Intrinsics.areEqual(edited.sectionIdentifier, this.action.identifier)) {
            // The state is mutated in place and the same instance returned, so anyone holding
            // oldState sees the cleared impediment too.
            oldState.setImpediment(null);
            return oldState;
        }
        // Null results when there is no impediment, when it is another kind of marker, or when a
        // different section is being edited.
        return null;
    }

    public IdeaListStateReducer(SectionEditingEnding action) {
        super(2);
        this.action = action;
    }
}
