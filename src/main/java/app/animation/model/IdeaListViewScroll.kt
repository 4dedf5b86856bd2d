/*
 * Action carrying a new scroll position for the idea list view.
 */
package app.animation.model

import com.brirolia.mindly.library.generated.Action

data class IdeaListViewScroll(
	val scrollPosition: Double
) : Action
