/*
 * Bundles a section's handlers for title changes, editing begin and end with frames, and optional
 * big-adder tap and long-click actions.
 */
package app.animation.model

import app.ui.model.event.Rect2

data class SectionCallbacks(var onSectionTitleChanged: ((String) -> Unit), var onEditingBegan: ((Rect2) -> Unit), var onEditingEnded: ((Rect2) -> Unit), val bigAdderTapped: (() -> Unit)?, val bigAdderLongClick: (() -> Unit)?)
