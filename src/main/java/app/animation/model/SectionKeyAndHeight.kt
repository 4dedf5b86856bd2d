/*
 * A mutable pairing of a section key with a height value.
 */
package app.animation.model

data class SectionKeyAndHeight(var key: String, var height: Double)
