/*
 * Declares one read-only identity property for implementers to expose.
 */
package app.animation.model

interface IdentityHolder {

    /**
     * WaitingTaskCompletion implements this, as SectionAdditionCallback passes one as identity.
     */
    val identity: Identity
}
