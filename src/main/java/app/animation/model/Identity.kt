/*
 * Value-compared identity; each default-constructed one takes the next IdentitySequence number.
 */
package app.animation.model

data class Identity(val value: Int = IdentitySequence.nextIdentity())
