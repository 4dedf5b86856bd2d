/*
 * Routes event-bus events to a list fragment; the kind, fixed at construction, decides both how
 * the target is cast and what happens. Kind 0 passes an editor result to the fragment, 1 refreshes
 * the settings icon, 2 matches the placeholder to the trial state, and 3 opens a drilled-into
 * document named by a KeyValue event.
 */
package app.ui

import app.common.EventBus
import app.common.Logger2
import app.events.ActionDispatcher
import app.events.KeyValue
import com.brirolia.mindly.highlights.MainActivity

class IdeaEventHandler(private val kind: Int, target: Any) : EventBus.Subscriber {
    private val target = target
    override fun onEvent(o: Any?) {
        when (kind) {
            // Any exception from handling the editor result is logged and swallowed, so it never
            // leaves onEvent.
            0 -> try {
                (target as NewIdeaListViewFragment).handleIdeaEditorResult(o as ActionDispatcher)
            } catch (e: Exception) {
                Logger2.logException(IdeaListViewFragment.TAG, "Exception during handling IdeaEditingResultEvent", e)
            }
            1 -> {
                (target as NewIdeaListViewFragment).ideaListView?.updateSettingsIcon()
            }
            2 -> {
                val pv = (target as IdeaListViewFragment).placeholderView!!
                // The placeholder is hidden while a trial is active and shown otherwise, and the
                // layout is then requested again.
                pv.setHidden(Settings2.isTrialActive())
                target.mFragmentView!!.requestLayout()
            }
            3 -> {
                val event = o as KeyValue
                Logger2.getBuffer().log(IdeaListViewFragment.TAG,
                        "--onResume(IdeaListViewFragment): block: got MindmapDrillEvent with event.fileURL=" + event.key)
                val fileUrl = event.key
                if (fileUrl != null) {
                    val activity = (target as IdeaListViewFragment).activity as MainActivity
                    // A document the activity can load is shown through showSolarSystem with the
                    // event's value; if loading returns null, the fragment drills down to the URL
                    // instead.
                    val openDoc = activity.loadDocument(fileUrl)
                    if (openDoc != null) {
                        activity.showSolarSystem(openDoc, event.value, false)
                    } else {
                        target.onDrillDownTo(fileUrl, false)
                    }
                } else {
                    Logger2.logError(IdeaListViewFragment.TAG, "ERROR: This should not happen - no idea document set (cannot drill from Mindmap)")
                }
            }
        }
    }

}
