/*
 * An action reporting the keyboard's new screen frame, which exposes its timing period as the
 * section action.
 */
package app.animation.model

import app.ui.model.event.Rect2
import com.brirolia.mindly.library.generated.Action

data class KeyboardChangedSize(
    val keyboardScreenFrame: Rect2,
    val timing: TimingPeriod
) : Action, SectionActionProvider {
    override val sectionAction: TimingPeriod get() = timing
}
