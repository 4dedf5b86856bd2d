/*
 * Describes how one idea is drawn: its drop zone role, shadow mode and scale.
 */
package com.brirolia.mindly.crossplatform.generated

import app.idea.list.DropZone
import app.animation.model.SingleIdea

data class IdeaViewDef (
    val idea: SingleIdea,
    val role: DropZone,
    val shadowMode: Boolean,
    val scale: Double
) { companion object {} }
