/*
 * Runs a command against an IdeaListViewFragment, chosen by kind. Kind 1 logs a message, then
 * shows a new DropboxSuggestionDialog through the fragment's fragment manager under the tag
 * "suggestion". Kinds other than 0 and 1 do nothing.
 */
package app.ui

import app.common.Logger2
import app.dropbox.sync.DropboxSuggestionDialog

class SuggestionRunnable(private val kind: Int, target: Any) : Runnable {
    private val target = target
    override fun run() {
        when (kind) {
            0 -> {
                Logger2.getBuffer().log(IdeaListViewFragment.TAG, "DEBUG: executing command idealistview:open_menu_automatically")
                // always fails here; the dialog is created but never shown
                DropboxSuggestionDialog()
                throw NullPointerException()
            }
            1 -> {
                Logger2.getBuffer().log(IdeaListViewFragment.TAG, "DEBUG: about to show dropbox suggestion")
                DropboxSuggestionDialog().show((target as IdeaListViewFragment).fragmentManager, "suggestion")
            }
        }
    }

}
