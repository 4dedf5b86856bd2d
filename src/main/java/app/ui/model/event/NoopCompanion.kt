/*
 * Holds only an empty named companion object and no instance members.
 */
package app.ui.model.event

@Suppress("unused")
class NoopCompanion {
    companion object NoopFactory
}
