/*
 * Holds UNIT, a shared unit value of 1.0, in a companion object.
 */
package app.animation.model

class Constants {
    companion object {
        const val UNIT = 1.0
    }
}
