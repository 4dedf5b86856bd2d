package app.animation.model

import com.brirolia.mindly.library.GArrayList

/**
 * Mutable record that pairs an identifier and text with a list of ideas.
 */
data class SingleSection(var identifier: String,
                   var text: String,
                   var ideas: GArrayList<SingleIdea>)
