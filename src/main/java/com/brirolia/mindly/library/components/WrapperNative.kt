/*
 * Hosts a wrapped child view inside an Android view group and gives it a background color, rounded
 * corners, an optional shadow, a border and a scale, all taken from a WrapperGV layout. Each adapt
 * call lays the child out through the shared GClipper. It reruns update only when a visual field
 * or the size changed, then renders the child through the GComponentHolder at the center of the
 * clipper's child rectangle. update fills clipPath and innerRect, and dispatchDraw reads them
 * later to clip the children and place the border, so drawing always reflects the most recent
 * update. Mounting and unmounting are passed on to the holder.
 */
package com.brirolia.mindly.library.components

import app.idea.list.DebugLog
import app.idea.list.ViewNodeComparison
import app.gesture.BackgroundShadowFactory.generateBackgroundWithShadow
import app.ui.model.event.Dispatcher
import app.ui.model.event.NoopCompanion
import app.ui.Settings2 as AppGlobals
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.library.GNativeComponent
import com.brirolia.mindly.library.generated.GClipper
import com.brirolia.mindly.library.generated.GPoint
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.generated.GViewNode
import com.brirolia.mindly.library.generated.WrapperGV
import com.brirolia.mindly.library.other.GClipCompatible
import com.brirolia.mindly.library.other.GComponentHolder
import app.view.compat.getStore
import app.view.compat.measureAndLayoutChild
import app.view.compat.toUIColor
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

class WrapperNative(context: Context) : CompositeView(context), GNativeComponent, GClipCompatible {
    override val clipper = GClipper()

    private val holder = GComponentHolder()

    /**
     * Returned by isOpaque; true only when the last background color chosen in update has full
     * alpha (255).
     */
    private var opaque = false

    private var node: GViewNode? = null
    private var wrapper: WrapperGV? = null
    /**
     * Rounded rectangle matching innerRect, used to clip the children while a shadow is set.
     */
    private var clipPath = Path()
    /**
     * Child area in pixels, shifted by the shadow size when a shadow is set; it also bounds the
     * border.
     */
    private var innerRect = RectF()

    override fun adapt(newNode: GViewNode) {
        // A node whose layout is not a WrapperGV is ignored, and the stored node and wrapper stay
        // as they were.
        val wrapper = newNode.view.layout as? WrapperGV ?: return
        Dispatcher.startTimer(TAG, "adapt")
        val oldWrapper = this.wrapper
        val sizeChanged = ViewNodeComparison.hasSizeChanged(this.node, newNode)
        // Each field is compared with the previous wrapper's, so when there is no previous wrapper
        // a field counts as unchanged only if the new value is null too.
        val visualUnchanged = wrapper.bgColor == oldWrapper?.bgColor &&
                wrapper.scale == oldWrapper?.scale &&
                wrapper.shadow == oldWrapper?.shadow &&
                wrapper.cornerRadius == oldWrapper?.cornerRadius &&
                wrapper.border == oldWrapper?.border &&
                wrapper.insets == oldWrapper?.insets


        // The node and wrapper are stored before update, so that dispatchDraw and onMeasure read
        // the new wrapper.
        node = newNode
        this.wrapper = wrapper

        val child = wrapper.wrappedView
        // Fills the clipper's translation, childRect and scaledClip, which the lines below read.
        clipper.layoutChild(newNode.view.bounds, newNode.clip, child.size, wrapper.scale)
        if (!visualUnchanged || sizeChanged) {
            if (DebugLog.DEBUG_ENABLED) DebugLog.log(TAG, "will update and draw ${child.javaClass.simpleName} sizeChanged = $sizeChanged")
            update(wrapper, oldWrapper, clipper.translation)
        }
        val store = NoopCompanion.getStore(child.context)
        // The child is centered on childRect and rendered with the clip already scaled for the
        // wrapper's scale.
        val offsetChild = GView(child)
        offsetChild.offset = clipper.childRect.center
        holder.render(offsetChild, newNode, store, clipper.scaledClip)

        Dispatcher.stopTimer(TAG, "adapt")
    }

    override fun componentDidMount() {
        holder.mount(this)
    }

    override fun componentWillUnmount() {
        holder.unmount()
    }

    init {
        setBackground(null)
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are clipped to the rounded innerRect only when a shadow is set, which is the
        // only case where update fills clipPath.
        if (wrapper?.shadow == null) {
            super.dispatchDraw(canvas)
        } else {
            val check = canvas.save()
            canvas.clipPath(clipPath)
            super.dispatchDraw(canvas)
            canvas.restoreToCount(check)

        }
        // The border is drawn after the children, so it lies on top of them. It is a stroked
        // rounded rectangle that uses the same radius for all eight corner values and whose bounds
        // are innerRect rounded to whole pixels.
        wrapper?.border?.let {
            val cornerRadius = wrapper?.cornerRadius ?: 0.0
            val radius = AppGlobals.dpToPx(cornerRadius)
            val strokeWidth = AppGlobals.dpToPx(it.lineWidth)
            val borderColor = it.color.toUIColor()
            val radiusList = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
            ShapeDrawable().also { shapeDrawable ->
                shapeDrawable.shape = RoundRectShape(radiusList, null, null)
                shapeDrawable.paint.style = Paint.Style.STROKE
                shapeDrawable.paint.color = borderColor
                shapeDrawable.paint.strokeWidth = strokeWidth
                shapeDrawable.setBounds(
                        innerRect.left.roundToInt(),
                        innerRect.top.roundToInt(),
                        innerRect.right.roundToInt(),
                        innerRect.bottom.roundToInt()
                )
                shapeDrawable.draw(canvas)
            }
        }
    }

    override fun isOpaque(): Boolean {
        return opaque
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Dispatcher.startTimer(TAG, "onMeasure")
        var widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize: Int
        // An AT_MOST spec on either axis throws; EXACTLY and UNSPECIFIED sizes are used exactly as
        // given.
        if (widthMode == MeasureSpec.AT_MOST)
            throw Exception("Wrapper size not specified")
        widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize: Int
        if (heightMode == MeasureSpec.AT_MOST)
            throw Exception("Wrapper size not specified")
        heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Before the first accepted adapt there is no wrapper, so the default measurement is used.
        if (wrapper == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            Dispatcher.stopTimer(TAG, "onMeasure")
            return
        }
        var child: View
        val count = childCount
        // Each child is measured and laid out through the holder, and the wrapper then takes
        // exactly the size it was given.
        for (i in 0 until count) {
            child = getChildAt(i)

            measureAndLayoutChild(child, holder)
        }
        setMeasuredDimension(widthSize, heightSize)

        Dispatcher.stopTimer(TAG, "onMeasure")
    }


    fun update(newGV: WrapperGV, oldGV: WrapperGV?, translation: GPoint) {
        Dispatcher.startTimer(TAG, "update")
        val child = newGV.wrappedView

        val childSize = child.size

        val scaleChanged = newGV.scale == oldGV?.scale
        // The view's scale is written only when the new scale differs from the previous one; a
        // null scale becomes 1.
        if (!scaleChanged) {
            val scale = newGV.scale?.toFloat() ?: 1f
            scaleX = scale
            scaleY = scale
        }

        val shadowSpec = newGV.shadow
        val x = AppGlobals.dpToPx(translation.x)
        val y = AppGlobals.dpToPx(translation.y)
        val width = AppGlobals.dpToPx(childSize.width)
        val height = AppGlobals.dpToPx(childSize.height)
        if (shadowSpec != null) {
            val color = newGV.bgColor?.toUIColor() ?: Color.WHITE
            opaque = Color.alpha(color) == 255
            val bgRadius = AppGlobals.dpToPx(newGV.cornerRadius ?: 0.0)
            val shadowColor = shadowSpec.color.toUIColor()
            val shadowRadius = AppGlobals.dpToPx(shadowSpec.radius)
            val offsetX = AppGlobals.dpToPx(shadowSpec.offset.x)
            val offsetY = AppGlobals.dpToPx(shadowSpec.offset.y)
            // The inset covers the larger offset plus the blur radius: with offset (2, -6) px and
            // radius 4 px, shadowSize is max(2, 6) + 4 = 10, so innerRect moves 10 px right and
            // down.
            val shadowSize = max(abs(offsetX), abs(offsetY)) + shadowRadius
            innerRect.set(x + shadowSize, y + shadowSize, x + width + shadowSize, y + height + shadowSize)
            clipPath.reset()
            clipPath.addRoundRect(
                    innerRect.left + 0f,
                    innerRect.top + 0f,
                    innerRect.right + 0f,
                    innerRect.bottom + 0f,
                    bgRadius.toFloat(),
                    bgRadius.toFloat(),
                    Path.Direction.CW
            )

            // The plain color is set first and then replaced by the shadow background built for
            // the same color.
            setBackgroundColor(color)
            background = generateBackgroundWithShadow(
                    this,
                    shadowSize,
                    color,
                    shadowRadius,
                    bgRadius,
                    shadowColor,
                    offsetX,
                    offsetY
            )
        } else {
            // The new shadow is null in this branch, so this is true only when the previous
            // wrapper had a shadow; the background is then rebuilt even if the color is the same.
            val shadowChange = (newGV.shadow == null) != (oldGV?.shadow == null)
            if (shadowChange) {
                setLayerType(LAYER_TYPE_HARDWARE, null)
            }
            innerRect.set(x, y, x + width, y + height)
            if (newGV.bgColor != oldGV?.bgColor || shadowChange) {
                // Without a shadow the background is a plain color, or transparent when none is
                // given.
                val color = newGV.bgColor?.toUIColor() ?: Color.TRANSPARENT
                setBackground(null)
                setBackgroundColor(color)
                opaque = Color.alpha(color) == 255
            }

        }

        Dispatcher.stopTimer(TAG, "update")

    }

    override fun loadView(): View {
        return this
    }

    companion object {
        const val TAG = "WrapperNative"
    }
}
