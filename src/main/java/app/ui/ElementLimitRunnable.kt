/*
 * Checks a sub-element limit before an idea is copied or moved into a document, then hands the
 * work to the fragment or to the persistence layer. Kinds 0 and 1 copy the idea into the document
 * at an index, and kind 2 moves it into the document listed at that index. Callers must pass a
 * String URL, an Idea, an Int index and a BooleanCallback in the untyped slots, because run casts
 * them back to those types. When the limit refuses a request, the callback receives false and
 * nothing is copied or moved.
 */
package app.ui

import app.animation.DragDropDialog.UpgradeLimitReason
import app.common.BooleanCallback
import app.common.Logger2
import app.model.Idea
import app.persistence.FetchProxyCallback
import app.persistence.PersistenceController
import app.persistence.PersistenceController.ProxyFinder

class ElementLimitRunnable(private val kind: Int, count: Int, target: Any, onCompletion: Any, documentUrl: Any?, idea: Any, index: Any) : Runnable {
    private val count = count
    private val target = target
    private val onCompletion = onCompletion
    private val documentUrl = documentUrl
    private val idea = idea
    private val index = index
    override fun run() {
        val r = UpgradeLimitReason.TOO_MANY_SUB_ELEMENTS
        when (kind) {
            0,
            1 -> {
                // The limit applies only when no trial is active; during a trial, any count goes
                // through.
                if (!Settings2.isTrialActive()) {
                    // With a count of 99 the copy goes ahead; at 100 or more the error is shown,
                    // the callback gets false and run returns.
                    if (count >= 100) {
                        Logger2.logError(IdeaListViewFragment.TAG, "Element size limit reached")
                        (target as IdeaListViewFragment).showLimitError(r)
                        (onCompletion as BooleanCallback).onResult(false)
                        return
                    }
                }
                (target as NewIdeaListViewFragment).copyIdeaInsideDocument(documentUrl as String?, idea as Idea, index as Int, onCompletion as BooleanCallback)
            }
            2 -> {
                if (!Settings2.isTrialActive()) {
                    // This is the same limit as for copying, so a move is refused on the same
                    // counts.
                    if (count >= 100) {
                        Logger2.logError(IdeaListViewFragment.TAG, "Element size limit reached")
                        (target as IdeaListViewFragment).showLimitError(r)
                        (onCompletion as BooleanCallback).onResult(false)
                        return
                    }
                }

                val fragment = target as IdeaListViewFragment
                val fetchDoc = documentUrl as kotlin.String
                val ideaToMove = idea as Idea
                val finalInsertionPoint = index as Int
                val callback = onCompletion as BooleanCallback
                val controller1 = IdeaListViewFragment.TAG
                Logger2.getBuffer().log(controller1, "CASE: We are moving an idea INSIDE idea document - at index " + finalInsertionPoint)
                val controller = PersistenceController.getInstance()
                fragment.startWaiting()
                // The index picks the proxy whose document receives the idea, so it must lie
                // within mIdeaProxies.
                val targetURL = fragment.mIdeaProxies[finalInsertionPoint].fileUrl
                val chainCallback: ChainedCallback = ChainedCallback(fragment, callback)
                Logger2.getBuffer().log("PersistenceController", "CASE: We are moving an idea INSIDE idea document having fileURL =  $targetURL")
                // finder.found is read right after visitProxies, with no wait in between.
                val finder = ProxyFinder(targetURL)
                // Walks every proxy in the index to find the one whose URL matches targetURL.
                controller.mIndex.visitProxies(finder)
                val target = finder.found
                // Fetches the found document; FetchProxyCallback gets the idea to move, the source
                // URL fetchDoc and the chained callback, which carries the caller's callback
                // together with the fragment.
                controller.fetchDocument(target.fileUrl, FetchProxyCallback(controller, ideaToMove, targetURL, fetchDoc, target, chainCallback))
            }
        }
    }

}
