package com.brirolia.mindly.crossplatform.generated

import android.graphics.Bitmap
import app.ui.model.event.Size

/**
 * Bitmap equality is by identity; size is kept apart from it.
 */
data class ImageDef (
    val size: Size,
    val image: Bitmap
)
