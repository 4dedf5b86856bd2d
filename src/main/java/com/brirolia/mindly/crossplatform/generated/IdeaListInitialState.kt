/*
 * Saved grid mode and scroll offset that rebuild an idea list state.
 */
package com.brirolia.mindly.crossplatform.generated

import app.ui.model.event.Content

data class IdeaListInitialState(val gridMode: Boolean,
                                val scrollPosition: Double) : Content {
        override fun getContent(): Any {
                // All other fields get their defaults; grid mode becomes progress 1.0 or 0.0, so a
                // saved 0.7 comes back as 1.0.
                return IdeaListComponentState().apply {
                        this.scrollPosition = this@IdeaListInitialState.scrollPosition
                        actualGridModeProgress = if (gridMode) 1.0 else 0.0
                }
        }
}
