/*
 * An Action that is applied directly to an IdeaListComponent.
 */
package app.animation.model;

import com.brirolia.mindly.crossplatform.generated.IdeaListComponent;
import com.brirolia.mindly.library.generated.Action;

public interface IdeaListComponentAction extends Action {
   void apply(IdeaListComponent component);
}
