/*
 * Action that carries a single integer index as its payload.
 */
package app.animation.model

import com.brirolia.mindly.library.generated.Action

data class IdeaListAddNewSection(
    @JvmField val index: Int
) : Action
