package app.ui

import app.animation.DragDropDialog.UpgradeLimitReason
import app.animation.model.AdderAddress
import app.common.BooleanCallback
import app.common.Logger2
import app.model.Idea

/**
 * Kinds 0 and 1 behave the same. The Any arguments must hold a String URL (null for an idea with
 * no document), an Idea, an AdderAddress and a BooleanCallback.
 */
class DocumentLimitRunnable(private val kind: Int, target: Any, onCompletion: Any, documentUrl: Any?, idea: Any, address: Any) : Runnable {
    private val target = target
    private val onCompletion = onCompletion
    private val documentUrl = documentUrl
    private val idea = idea
    private val address = address
    override fun run() {
        val r = UpgradeLimitReason.TOO_MANY_DOCUMENTS
        when (kind) {
            0,
            1 -> {
                val fragment = target as IdeaListViewFragment
                // If the proxy count is not below the small limit, the callback gets false and
                // nothing is copied.
                if (!Settings2.isBelowSmallLimit(fragment.mIdeaProxies.size)) {
                    Logger2.logError(IdeaListViewFragment.TAG, "Document limit reached")
                    fragment.showLimitError(r)
                    (onCompletion as BooleanCallback).onResult(false)
                } else {
                    fragment.copyIdeaBeforeInsertionPoint(documentUrl as String?, idea as Idea, address as AdderAddress, onCompletion as BooleanCallback)
                }
            }
        }
    }

}
