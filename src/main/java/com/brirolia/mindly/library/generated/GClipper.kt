/*
 * Works out where a wrapped child sits inside its parent's frame and which part of it is visible.
 * layoutChild must run first: setClip records the clip and resets translation to the origin.
 * setChildRect then uses that translation to place the centered child and to derive scaledClip,
 * the visible region in the child's own coordinates, adjusted for the child's scale.
 */
package com.brirolia.mindly.library.generated

import app.ui.model.event.Defaults
import app.ui.model.event.Rect2
import app.ui.model.event.Size

class GClipper {

    var clipFrame = Defaults.ZERO_RECT
        private set

    var clipOrigin = Defaults.ZERO_RECT
        private set

    var translation = Defaults.ORIGIN
        private set

    var scaledClip = Defaults.ZERO_RECT
        private set

    var childRect = Defaults.ZERO_RECT
        private set

    fun layoutChild(frame: Rect2, clip: Rect2, childSize: Size, scale: Double?) {
        setClip(clip, frame)
        val center = frame.size.center
        // The child keeps its own size and is centered on the frame's center in the frame's local
        // coordinates.
        val child = Rect2.create(0.0, 0.0, childSize.width, childSize.height).withCenter(center)
        setChildRect(child, scale)
    }

    fun setChildRect(childRect: Rect2, scale: Double?) {
        // The clip is scaled by the inverse of the child's scale, so a child scaled by 2 sees a
        // clip half as wide.
        val inverseScale = scale?.let { 1.0 / it }
        this.childRect = childRect.translate(translation)
        scaledClip = clipForChild(clipFrame, this.childRect, inverseScale, translation)
    }

    fun setClip(clip: Rect2, frame: Rect2) {
        // clipOrigin is a rectangle the size of the visible part of the frame, centered on that
        // part's center in the parent's coordinates.
        val visible = frame.size.toRect().intersect(clip)
        val relativeCenter = visible.size.toRect()
        val absoluteCenter = visible.center + frame.origin
        clipFrame = clip
        clipOrigin = relativeCenter.withCenter(absoluteCenter)
        // The views keep their whole frames (they are not cut to the visible region), so children
        // stay where their frames put them.
        translation = Defaults.ORIGIN
    }

    companion object {
        fun clipForChild(clip: Rect2, childFrame: Rect2, clipScale: Double?, clipTranslation: GPoint?): Rect2 {
            // Scale the clip around its center
            val scaledClip = clipScale?.let {
                // Shrinking keeps the center: with clip (0, 0, 100, 100) and factor 0.5, t = 0.5,
                // so the result is (25, 25, 50, 50).
                val t = 1 - it
                val x = clip.minX + clip.width * t / 2
                val y = clip.minY + clip.height * t / 2
                Rect2.create(x, y, clip.width * it, clip.height * it)
            } ?: clip

            val translated = clipTranslation?.let {
                scaledClip.translate(it)
            } ?: scaledClip

            // Only the part of the child frame inside the clip is kept, then moved so that the
            // child's top-left corner becomes the origin.
            return childFrame.intersect(translated).translate(-childFrame.origin)
        }
    }
}
