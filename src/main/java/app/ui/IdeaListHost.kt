/*
 * scrollMetrics reports where the list stands, and pleaseScrollTo asks the host to move the list
 * to the given position.
 */
package app.ui

import app.animation.model.ScrollMetrics

/**
 * The screen that holds the home list, as IdeaListViewGestureController scrolls it.
 */
interface IdeaListHost {
    fun scrollMetrics(): ScrollMetrics
    fun pleaseScrollTo(scrollPosition: Double)
}
