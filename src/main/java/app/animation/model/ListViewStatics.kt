/*
 * Declares a class whose only member is an empty companion object.
 */
package app.animation.model

class ListViewStatics {
	companion object {
	}
}
