/*
 * Wraps a section's string key in a distinct type of its own.
 */
package app.animation.model

data class SectionKey(val value: String)
