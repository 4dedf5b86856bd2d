/*
 * Bundles an idea list view's storage location, sections, layout mode and callbacks, and flattens
 * its sections into display sections.
 */
package com.brirolia.mindly.crossplatform.generated

import app.animation.model.IdeaListSection
import app.animation.model.ListViewMode
import app.animation.model.SingleSection
import app.animation.model.StorageLocation
import com.brirolia.mindly.library.GArrayList

data class IdeaListViewInput (
    val location: StorageLocation,
    val sections: GArrayList<IdeaListSection>,
    val dataLayout: ListViewMode,
    val onTooManyTopLevelElements: () -> Unit,
    val onTooManySubElements: () -> Unit,
    val onAddNewIdea: (String) -> Unit
) {
    // A section without text is shown with an empty one.
    fun buildSectionViews(): GArrayList<SingleSection> =
        GArrayList(sections.items.map { s ->
            SingleSection(
                identifier = s.identifier,
                text = s.text ?: "",
                ideas = GArrayList(s.items.items.map { e -> e.idea })
            )
        })
}
