/*
 * Returns the given constant unchanged; the name argument is ignored.
 */
package app.animation.model

fun APP_CONSTANT(constant: Double, name: String = "") = constant
