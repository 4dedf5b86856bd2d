/*
 * Header-only callbacks: title change plus editing begin and end frames.
 */
package app.animation.model

import app.ui.model.event.Rect2

data class SectionHeaderCallbacks(var onSectionTitleChanged: ((String) -> Unit), @JvmField var onEditingBegan: ((Rect2) -> Unit), var onEditingEnded: ((Rect2) -> Unit))
