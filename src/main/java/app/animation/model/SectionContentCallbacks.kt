/*
 * Groups the big adder's tap and long-press handlers, either of which may be null.
 */
package app.animation.model

data class SectionContentCallbacks(
    val bigAdderTapped: (() -> Unit)?,
    val bigAdderLongClick: (() -> Unit)?
)
