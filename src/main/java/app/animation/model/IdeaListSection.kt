/*
 * Groups a GArrayList of IdeaListItem entries under a section identifier, with optional text; its
 * JvmField properties are plain fields to Java callers.
 */
package app.animation.model

import com.brirolia.mindly.library.GArrayList

data class IdeaListSection(
    @JvmField var items: GArrayList<IdeaListItem>,
    @JvmField var identifier: String,
    @JvmField var text: String? = null)
