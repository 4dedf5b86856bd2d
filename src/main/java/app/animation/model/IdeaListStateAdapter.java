/*
 * Wraps IdeaListStateReducer as a Function2 over the view input and the current component state,
 * so it can be passed wherever a state-reducing function of that shape is expected.
 */
package app.animation.model;

import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState;
import com.brirolia.mindly.crossplatform.generated.IdeaListViewInput;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class IdeaListStateAdapter extends Lambda<IdeaListComponentState> implements Function2<IdeaListViewInput, IdeaListComponentState, IdeaListComponentState> {

    /**
     * Returns the same state object with its impediment cleared when the matching edit ends, and
     * null otherwise.
     */
    public final IdeaListStateReducer reducer;
    public IdeaListStateAdapter(IdeaListStateReducer reducer) {
        super(2);
        this.reducer = reducer;
    }


    @Override
    public IdeaListComponentState invoke(IdeaListViewInput input, IdeaListComponentState state) {
        Intrinsics.checkNotNullParameter(input, "data");
        Intrinsics.checkNotNullParameter(state, "state");
        // Checks the arguments non-null before delegating. A null result
        // from the reducer is passed through unchanged.
        return this.reducer.invoke(input, state);
    }

}
