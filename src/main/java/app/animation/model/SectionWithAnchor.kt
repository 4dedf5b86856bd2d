/*
 * Pairs a mutable string key with a mutable GPoint anchor.
 */
package app.animation.model

import com.brirolia.mindly.library.generated.GPoint

data class SectionWithAnchor(var key: String, var anchor: GPoint)
