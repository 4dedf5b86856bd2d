/*
 * Holds one idea's display data: document and own identifiers, text, item count, note and web-link
 * flags, and optional dates, color, bitmap and icon.
 */
package app.animation.model

import android.graphics.Bitmap
import app.model.IconImage
import app.model.ThemeColor
import java.util.Date

/**
 * Only the dates, color, image and iconImage have defaults; every other field must be passed.
 */
data class SingleIdea (
    var docIdentifier: String,
    var identifier: String,
    var text: String,
    var dateCreated: Date? = null,
    var dateModified: Date? = null,
    var itemCount: Int,
    var color: ThemeColor? = null,
    var image: Bitmap? = null,
    var hasNote: Boolean,
    var iconImage: IconImage? = null,
    var hasWebLink: Boolean)
