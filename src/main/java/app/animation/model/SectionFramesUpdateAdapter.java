/*
 * Untyped Function2 wrapper around SectionFramesUpdate. It casts its arguments to the view input
 * and component state, checks both are non-null and returns what the update yields; SectionActions
 * wraps it in a ReducingAction.
 */
package app.animation.model;

import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState;
import com.brirolia.mindly.crossplatform.generated.IdeaListViewInput;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SectionFramesUpdateAdapter extends Lambda implements Function2 {

    public final SectionFramesUpdate update;

    @Override
    public Object invoke(Object data, Object stateArg) {
        // These casts throw ClassCastException if the caller passes other types.
        IdeaListViewInput input = (IdeaListViewInput) data;
        IdeaListComponentState state = (IdeaListComponentState) stateArg;
        Intrinsics.checkNotNullParameter(input, "data");
        Intrinsics.checkNotNullParameter(state, "state");
        return this.update.invoke(input, state);
    }

    public SectionFramesUpdateAdapter(SectionFramesUpdate update) {
        super(2);
        this.update = update;
    }
}
