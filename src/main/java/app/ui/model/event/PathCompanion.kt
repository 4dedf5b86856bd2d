/*
 * Declares just an empty unnamed companion object and no instance members.
 */
package app.ui.model.event

@Suppress("unused")
class PathCompanion {
    companion object
}
