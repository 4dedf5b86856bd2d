/*
 * An Action that carries a finished IdeaListAction as its task.
 */
package app.animation.model

import com.brirolia.mindly.library.generated.Action

data class TaskCompleted(
    val task: IdeaListAction
) : Action
