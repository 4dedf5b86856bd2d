/*
 * toGView in ViewCompat wraps any implementation in a GView.
 */
package app.ui.model.event

/**
 * Supplies a node's bound context and its size.
 */
interface NodeSource {

    val context: GContext
    val size: Size
}
