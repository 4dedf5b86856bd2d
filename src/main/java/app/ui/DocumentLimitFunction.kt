/*
 * Shows a limit error on an IdeaListViewFragment when invoked: kind 0 reports too many
 * sub-elements, kind 1 too many documents, and any other kind does nothing.
 */
package app.ui

import app.animation.DragDropDialog.UpgradeLimitReason

internal class DocumentLimitFunction(private val kind: Int, target: Any) : Function0<Unit> {
    private val target = target
    override operator fun invoke() {
        when (kind) {
            0 -> (target as IdeaListViewFragment).showLimitError(UpgradeLimitReason.TOO_MANY_SUB_ELEMENTS)
            1 -> (target as IdeaListViewFragment).showLimitError(UpgradeLimitReason.TOO_MANY_DOCUMENTS)
        }
    }

}
