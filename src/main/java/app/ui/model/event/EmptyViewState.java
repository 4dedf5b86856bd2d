/*
 * Marker ViewState that carries no data and declares no members.
 */
package app.ui.model.event;

import com.brirolia.mindly.library.generated.ViewState;

public final class EmptyViewState implements ViewState {
}
