/*
 * Adapts a plain function into an IdeaListReducer: reduce passes the view input and old state
 * straight to the stored lambda and returns the state it produces.
 */
package app.animation.model

import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState
import com.brirolia.mindly.crossplatform.generated.IdeaListViewInput

data class ReducingAction(
    val reducer: (IdeaListViewInput, IdeaListComponentState) -> IdeaListComponentState
) : IdeaListReducer {
    override fun reduce(
        ideaListViewInput: IdeaListViewInput,
        oldState: IdeaListComponentState
    ) = reducer(ideaListViewInput, oldState)
}
