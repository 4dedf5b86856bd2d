/*
 * Mutable view state of an idea list: an editor, a marker, a focus point, scroll offset, grid and
 * dock progress, and a dragged idea. As a ContentProvider it saves only the scroll offset and grid
 * mode.
 */
package com.brirolia.mindly.crossplatform.generated

import app.animation.model.IdeaKey
import app.animation.model.ListItemMarker
import app.animation.model.SectionEditor
import app.ui.model.event.Content
import app.ui.model.event.ContentProvider

import com.brirolia.mindly.library.generated.GPoint
import com.brirolia.mindly.library.generated.ViewState

data class IdeaListComponentState(
        var animation: SectionEditor? = null,
        var impediment: ListItemMarker? = null,
        var focusPoint: GPoint? = null,
        var scrollPosition: Double = 0.0,
        var actualGridModeProgress: Double = 0.0,
        var actualDockModeProgress: Double = 0.0,
        var draggedIdea: IdeaKey? = null
) : ViewState, ContentProvider {

        override fun getContent(): Content {
                // Grid mode requires progress strictly above 0.5: 0.5 saves false and 0.51 saves
                // true.
                return IdeaListInitialState(this.actualGridModeProgress > 0.5, this.scrollPosition)
        }
}
