/*
 * An Action that is also a list-item marker, with no data and no behaviour.
 */
package app.animation.model;

import com.brirolia.mindly.library.generated.Action;

public final class NoOpAction implements Action, ListItemMarker {
}
