/*
 * A list state that holds an action trigger, an optional section editor and optional sections,
 * which it returns as its items. Its timing serves as its section. The factory gives each instance
 * a fresh default identity and works out the timing.
 */
package app.animation.model

import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.Action

data class WaitingTaskCompletion(
    override val identity: Identity = Identity(),
    val timing: AnimationTiming,
    val trigger: Action,
    val animation: SectionEditor?,
    val sections: GArrayList<IdeaListSection>?

) : ListState, IdentityHolder, SectionEditor, ItemSource {
    override val section: AnimationTiming
        get() = timing

    // a retimed copy keeps its identity, which the task's completion looks for
    override fun withSection(timing: AnimationTiming): SectionEditor {
        return WaitingTaskCompletion(identity = identity, timing = timing, trigger = trigger, animation = animation, sections = sections)
    }

    override fun getItems(): GArrayList<IdeaListSection>? {
        return sections
    }

    companion object WaitingTaskFactory {
        fun create(
            trigger: Action,
            animation: SectionEditor? = null,
            sections: GArrayList<IdeaListSection>? = null
        ): WaitingTaskCompletion {
            // If there is an animation, its section timing is reused; otherwise the wait lasts
            // TimingPeriod(1.0), converted with asTiming.
            val holdUntil = animation?.section ?: TimingPeriod(1.0).asTiming()
            return WaitingTaskCompletion(timing = holdUntil, trigger = trigger, animation = animation, sections = sections)
        }
    }
}
