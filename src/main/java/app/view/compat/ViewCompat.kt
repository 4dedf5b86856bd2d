/*
 * Small top-level adapters: contexts bound through a ContextBinder, size blending, list-mode
 * checks, and conversions from dp model values to Android pixel points and colour ints. Pixel
 * values go through Settings2.dpToPx and are rounded to whole pixels. currentTimeSeconds uses
 * uptimeMillis, which does not advance during deep sleep; 1500 ms gives 1.5. ViewCompatHelpers
 * re-exports most of these for Java.
 */
package app.view.compat

import android.graphics.Color
import android.graphics.Point
import android.os.SystemClock
import android.view.View
import app.animation.model.Interpolation
import app.animation.model.ListViewMode
import app.observe.ChannelScaler
import app.observe.KeyPath
import app.ui.Settings2
import app.ui.model.event.ContextBinder
import app.ui.model.event.GColor
import app.ui.model.event.GContext
import app.ui.model.event.NodeSource
import app.ui.model.event.NoopCompanion
import app.ui.model.event.Size
import app.ui.model.event.StateHolder
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.library.generated.GPoint
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.other.GComponentHolder

// Glue between the view definitions (dp, GContext) and the native views (px).

/** A context with no component and no state key. */
fun bindContext(binder: ContextBinder): GContext = binder.bind(null, null)

/** A context whose component and state are both registered under key. */
fun bindContextWithKey(binder: ContextBinder, key: String): GContext = binder.bind(key, key)

fun toGView(node: NodeSource): GView = GView(node)

/**
 * The mapper runs only for a non-null receiver. A null receiver and a mapper result of null both
 * give null.
 */
fun <T, R> T?.letIfNotNull(mapper: (T) -> R): R? = if (this != null) mapper(this) else null

/** Straight-line blend of two sizes, clamped as Interpolation.lerp is; t = 0 gives from, 1 (or more) gives to. */
fun interpolatePoints(from: Size, to: Size, t: Double): Size =
    Size(Interpolation.lerp(t, from.width, to.width), Interpolation.lerp(t, from.height, to.height))

fun isSearchType(mode: ListViewMode): Boolean =
    mode == ListViewMode.listOrGridSearch || mode == ListViewMode.gridSearch

/** The clock of frames and timings, in seconds since boot. */
fun currentTimeSeconds(): Double = SystemClock.uptimeMillis() / 1000.0

/**
 * Math.floor rounds toward negative infinity, so -1.5 gives -2, where toInt alone would give -1.
 */
fun floorToInt(value: Double): Int = Math.floor(value).toInt()

fun GPoint.toNativePoint(): Point = Point(dpToPxRounded(x), dpToPxRounded(y))

fun Size.toPoint(): Point = Point(dpToPxRounded(width), dpToPxRounded(height))

/**
 * Math.round on a Float rounds half up: 2.5 px becomes 3 and -2.5 px becomes -2.
 */
private fun dpToPxRounded(dp: Double): Int = Math.round(Settings2.dpToPx(dp).toFloat())

fun NoopCompanion.NoopFactory.getStore(ctx: GContext): StateHolder = ctx.store

/** The wrapper's own context: its component key, the child's store and path (it stands in the child's place). */
fun NoopCompanion.NoopFactory.createWrapperContext(child: GContext, key: String): GContext =
    GContext(child.path, child.store, key)

/** Measures the child to its node's frame and centres it at the node's offset. */
fun CompositeView.measureAndLayoutChild(child: View, holder: GComponentHolder) {
    // Without a view node the function returns at once, and the child is neither measured nor
    // placed.
    val view = holder.viewNode?.view ?: return
    val size = view.frame.toPoint()
    measureChild(child, size.x, size.y)
    setChildCenter(child, view.offset.toNativePoint())
}

/**
 * The channels go to Color.argb in its own order, alpha first.
 */
fun GColor.toUIColor(): Int = Color.argb(
    ChannelScaler.INSTANCE.scaleToByte(a), ChannelScaler.INSTANCE.scaleToByte(r),
    ChannelScaler.INSTANCE.scaleToByte(g), ChannelScaler.INSTANCE.scaleToByte(b))
