/*
 * Action that carries a single section string as its payload.
 */
package app.animation.model

import com.brirolia.mindly.library.generated.Action

data class IdeaListAddIdea(
    val section: String
) : Action
