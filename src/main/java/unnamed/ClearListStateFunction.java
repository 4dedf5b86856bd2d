/*
 * Clears the impediment on an idea list component state and returns that same state object, after
 * checking that both the view input and the state are non-null. The constructor's number picks a
 * variant: 0 and 1 give the same result, variant 1 only repeating the null checks, while any other
 * number makes every invoke throw. INSTANCE is the same object as the variant-0 instance.
 */
package unnamed;

import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState;
import com.brirolia.mindly.crossplatform.generated.IdeaListViewInput;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ClearListStateFunction extends Lambda implements Function2 {
	public static final ClearListStateFunction ZERO_ARG_INSTANCE = new ClearListStateFunction(0);
	public static final ClearListStateFunction ONE_ARG_INSTANCE = new ClearListStateFunction(1);
	public static final ClearListStateFunction INSTANCE = ZERO_ARG_INSTANCE;
	public final int arity;

	// Both variants clear the same field on the state and hand the state back
	@Override
	public final Object invoke(Object extension, Object Value2) {
		int variant = arity;
		if (variant != 0) {
			if (variant != 1) {
				// Variants other than 0 and 1 end here; throwing null raises a
				// NullPointerException.
				throw null;
			}
			IdeaListViewInput input = (IdeaListViewInput) extension;
			IdeaListComponentState state = (IdeaListComponentState) Value2;
			Intrinsics.checkNotNullParameter(input, "data");
			Intrinsics.checkNotNullParameter(state, "state");
			Intrinsics.checkNotNullParameter(input, "data");
			Intrinsics.checkNotNullParameter(state, "state");
			state.setImpediment(null);
			return state;
		}
		IdeaListViewInput input = (IdeaListViewInput) extension;
		IdeaListComponentState state = (IdeaListComponentState) Value2;
		Intrinsics.checkNotNullParameter(input, "data");
		Intrinsics.checkNotNullParameter(state, "state");
		state.setImpediment(null);
		return state;
	}

	public ClearListStateFunction(int arity) {
		super(2);
		this.arity = arity;
	}
}
