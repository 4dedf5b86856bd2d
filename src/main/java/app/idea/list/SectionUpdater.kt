/*
 * Replaces the index's section list, saves the idea proxy list, and then reports the outcome on
 * the main thread. The caller's Boolean callback is wrapped in an adapter and handed to a
 * completion notifier. That notifier is posted with a delay of 100, so completion is never
 * reported synchronously.
 */
package app.idea.list

import app.animation.model.StorageLocation
import app.common.ThreadQueue
import app.persistence.CompletionNotifier
import app.persistence.PersistenceController
import com.brirolia.mindly.library.GArrayList

class SectionUpdater {
	companion object {
		fun updateSections(sections: GArrayList<ProxySection>, at: StorageLocation, onCompletion: ((Boolean) -> Unit)) {
			val persistenceController = PersistenceController.getInstance()
			// Copies the items into a platform ArrayList, the type the index's setSections takes.
			val nativeSections: ArrayList<ProxySection> = ArrayList(sections.items)
			//store them and tell them if we succeed or failed
			val nativeCallback = BooleanCallbackAdapter(onCompletion)
			// The sections are set before saving so that the save writes the new list.
			persistenceController.mIndex.setSections(nativeSections)
			persistenceController.saveIdeaProxyList()
			ThreadQueue.postToMainDelayed(100, CompletionNotifier(persistenceController, nativeCallback))
		}
	}
}
