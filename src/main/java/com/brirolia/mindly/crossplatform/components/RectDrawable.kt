/*
 * Draws a rounded rectangle fill, and optionally an outline, into its own bounds RectF. RectNative
 * fills in these fields and then invalidates the view.
 */
package com.brirolia.mindly.crossplatform.components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

class RectDrawable : Drawable() {

    var cornerRadius: Float = 0f
    var fillPaint: Paint = Paint()
    var hasStroke: Boolean = false
    var strokePaint: Paint = Paint()

    /**
     * draw uses only this RectF, which RectNative sets in pixels from the layout size.
     */
    var bounds = RectF()

    override fun draw(canvas: Canvas)
    {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);

        if (hasStroke) {
            // Drawn after the fill, so the outline lies on top of it.
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
        }
    }

    override fun setAlpha(alpha: Int)
    {
        TODO("not implemented")
    }

    override fun setColorFilter(colorFilter: ColorFilter?)
    {
        TODO("not implemented")
    }

    override fun getOpacity(): Int
    {
        return PixelFormat.TRANSPARENT
    }
}
