/*
 * Action that produces a new IdeaListComponentState from the view input and the current component
 * state.
 */
package app.animation.model;

import com.brirolia.mindly.crossplatform.generated.IdeaListComponentState;
import com.brirolia.mindly.crossplatform.generated.IdeaListViewInput;
import com.brirolia.mindly.library.generated.Action;

public interface IdeaListReducer extends Action {
    IdeaListComponentState reduce(IdeaListViewInput input, IdeaListComponentState componentState);
}
