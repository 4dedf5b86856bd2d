/*
 * Draws one filled circle whose center, radius and paint are mutable fields read on each draw
 * call, so a caller sets them and then invalidates the owning view.
 */
package com.brirolia.mindly.crossplatform.components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class CircleDrawable: Drawable() {

        /**
         * Center and radius start at zero, so a fresh drawable shows no visible circle until they
         * are set.
         */
        var centerX = 0.0f
        var centerY = 0.0f
        var radius = 0.0f
        val circlePaint = Paint()

        // Override the draw method to draw our circle
        override fun draw(canvas: Canvas) {
            println("" + Math.random() + " CircleNative draw")
            canvas.drawCircle(centerX, centerY, radius, circlePaint)
        }

        override fun setAlpha(alpha: Int) {
            TODO("not implemented")
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            TODO("not implemented")
        }

        override fun getOpacity(): Int {
            return PixelFormat.TRANSPARENT
        }
    }
