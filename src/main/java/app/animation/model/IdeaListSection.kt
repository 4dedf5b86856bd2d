package app.animation.model

import com.brirolia.mindly.library.GArrayList

/**
 * text defaults to null; items is held as passed and is mutable.
 */
data class IdeaListSection(
    var items: GArrayList<IdeaListItem>,
    var identifier: String,
    var text: String? = null)
