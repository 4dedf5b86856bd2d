/*
 * Java-facing entry points grouped by concern. They cover wrappers over app.view.compat,
 * integer-point geometry and angle arithmetic, and Canvas drawing of circular bitmaps and of
 * centred or wrapped text. They also cover bitmap encoding and decode sizing, and stream, hash,
 * date and collection utilities. Nothing here keeps state, but createCircleBitmap and
 * setAlphaFraction change the Paint they are given. The stream helpers leave the caller's input
 * streams open.
 */
package app.view.compat

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Shader
import android.os.Bundle
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import app.common.Converter
import app.ui.model.event.ContextBinder
import app.ui.model.event.GColor
import app.ui.model.event.GContext
import app.ui.model.event.NodeSource
import app.ui.model.event.StateHolder
import com.brirolia.mindly.base.CompositeView
import com.brirolia.mindly.library.GArrayList
import com.brirolia.mindly.library.generated.GPoint
import com.brirolia.mindly.library.generated.GView
import com.brirolia.mindly.library.other.GComponentHolder
import com.huawei.hms.support.api.client.Status
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest
import java.util.Date
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sqrt

/**
 * The app.view.compat functions for Java callers, plus the small drawing, geometry, stream and
 * bitmap helpers that the app's Java code shares. A leading receiver argument stands for the
 * companion an extension was declared on; it is not read.
 */
object ViewCompatHelpers {

    // ---- view framework glue

    @JvmStatic fun bindContext(binder: ContextBinder): GContext = app.view.compat.bindContext(binder)

    @JvmStatic fun bindContextWithKey(binder: ContextBinder, key: String): GContext =
        app.view.compat.bindContextWithKey(binder, key)

    @JvmStatic fun toGView(node: NodeSource): GView = app.view.compat.toGView(node)

    /**
     * Lets Java pass a nullable value and a lambda. A null input gives null without calling
     * mapper.
     */
    @JvmStatic fun <T, R> letIfNotNull(input: T?, mapper: (T) -> R): R? = input.letIfNotNull(mapper)

    @JvmStatic fun currentTimeSeconds(): Double = app.view.compat.currentTimeSeconds()

    @JvmStatic fun floorToInt(value: Double): Int = app.view.compat.floorToInt(value)

    @JvmStatic fun toNativePoint(point: GPoint): Point = point.toNativePoint()

    @JvmStatic fun getStore(receiver: Any, ctx: GContext): StateHolder = ctx.store

    @JvmStatic fun measureAndLayoutChild(parent: CompositeView, child: View, holder: GComponentHolder) =
        parent.measureAndLayoutChild(child, holder)

    @JvmStatic fun toUIColor(color: GColor): Int = color.toUIColor()

    /**
     * Declared Nothing: it always throws, so Kotlin callers treat the code after it as
     * unreachable.
     */
    @JvmStatic fun failWithMessage(message: String): Nothing = throw IllegalStateException(message)

    /**
     * Raw screen coordinates rather than the view's, cut toward zero to whole pixels.
     */
    @JvmStatic fun getRawTouchPoint(ev: MotionEvent): Point = Point(ev.rawX.toInt(), ev.rawY.toInt())

    // ---- geometry

    @JvmStatic fun distance(a: Point, b: Point): Float = distanceToPoint(a, b.x.toFloat(), b.y.toFloat())

    /**
     * Euclidean length in floats. Example: from (0,0) to (3,4) gives 5.
     */
    @JvmStatic fun distanceToPoint(p: Point, x: Float, y: Float): Float {
        val dx = x - p.x
        val dy = y - p.y
        return sqrt(dx * dx + dy * dy)
    }

    @JvmStatic fun addPoints(a: Point, b: Point): Point = Point(a.x + b.x, a.y + b.y)

    /** The angle in radians of the line from `from` to `to`, as atan2 gives it. */
    @JvmStatic fun angleBetween(from: Point, to: Point): Float =
        atan2((to.y - from.y).toFloat(), (to.x - from.x).toFloat())

    /** start + (end - start) * t with t held within 0..1. */
    @JvmStatic fun lerpClamped(start: Float, end: Float, t: Float): Float = start + (end - start) * max(0f, min(t, 1f))

    /** The angle brought into 0 until 2 pi. */
    @JvmStatic fun normalizeAngle(angle: Float): Float {
        // Kotlin's % keeps the dividend's sign, hence the correction below. Example: -pi/2 stays
        // -pi/2 after %, then adding 2 pi gives 3 pi/2.
        val full = (2 * PI).toFloat()
        val r = angle % full
        return if (r < 0) r + full else r
    }

    /** The turn from `from` to `to` within -pi..pi. */
    @JvmStatic fun normalizeAngleSigned(from: Float, to: Float): Float {
        // Example: from 0.1 to 6.2 normalises to 6.1, which exceeds pi, so the result is about
        // -0.18, the short turn the other way.
        val r = normalizeAngle(to - from)
        return if (r > PI) r - (2 * PI).toFloat() else r
    }

    /** The counter-clockwise turn from `from` to `to`, within 0 until 2 pi. */
    @JvmStatic fun normalizeAngleDiff(from: Float, to: Float): Float = normalizeAngle(to - from)

    /**
     * receiver is ignored, and these four are plain kotlin.math calls. So ln gives NaN below 0 and
     * -Infinity at 0, and sign gives 0 for 0.
     */
    @JvmStatic fun powDouble(receiver: Any, base: Double, exponent: Double): Double = base.pow(exponent)

    @JvmStatic fun logDouble(receiver: Any, value: Double): Double = ln(value)

    @JvmStatic fun absDouble(receiver: Any, value: Double): Double = abs(value)

    @JvmStatic fun signDouble(receiver: Any, value: Double): Double = sign(value)

    // ---- drawing

    @JvmStatic fun setAlphaFraction(paint: Paint, fraction: Float) {
        // The fraction is held within 0..1, then scaled and truncated: 0.5 gives 127.
        paint.alpha = (max(0f, min(fraction, 1f)) * 255).toInt()
    }

    /** The bitmap cropped to a circle of the given radius, on a disc of backgroundColor. */
    @JvmStatic fun createCircleBitmap(source: Bitmap, radius: Int, backgroundColor: Int, paint: Paint, density: Int): Bitmap {
        // At least 1 px, so a radius of 0 still makes a valid 1x1 bitmap.
        val size = max(1, radius * 2)
        val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        out.density = density
        val canvas = Canvas(out)
        // reset clears whatever the caller had set on this Paint. Afterwards the Paint is left
        // anti-aliased, with backgroundColor and no shader.
        paint.reset()
        paint.isAntiAlias = true
        paint.color = backgroundColor
        // The background disc is drawn first, so transparent parts of the image show
        // backgroundColor.
        canvas.drawCircle(radius.toFloat(), radius.toFloat(), radius.toFloat(), paint)
        // Scaled to the full square, so a non-square source is stretched rather than cropped. The
        // shader then paints the image only inside the second circle.
        val scaled = Bitmap.createScaledBitmap(source, size, size, true)
        paint.shader = BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        canvas.drawCircle(radius.toFloat(), radius.toFloat(), radius.toFloat(), paint)
        paint.shader = null
        return out
    }

    /** One line of text, centred both ways in rect, whatever the paint's alignment. */
    @JvmStatic fun drawCenteredText(canvas: Canvas, rect: Rect, text: String, paint: Paint) {
        // drawText reads x as the text's left edge, centre or right edge, as the paint's alignment says.
        val half = paint.measureText(text) / 2
        val x = rect.exactCenterX() + when (paint.textAlign) {
            Paint.Align.LEFT -> -half
            Paint.Align.RIGHT -> half
            else -> 0f
        }
        // ascent is negative and descent positive, so this baseline puts the glyphs' vertical
        // middle at the centre. With ascent -20 and descent 5, the baseline lies 7.5 px below
        // centre.
        canvas.drawText(text, x, rect.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint)
    }

    /** Text from the top of rect in at most maxLines lines, placed across rect as drawWrappedText does. */
    @JvmStatic fun drawAlignedText(canvas: Canvas, rect: Rect, text: String, paint: Paint, maxLines: Int) {
        drawWrappedText(canvas, rect, 0, text, paint, maxLines)
    }

    /**
     * Draws whole lines of text from the top of rect, breaking at spaces, each line lineSpacing
     * below the previous one's text, as many as fit and at most maxLines; each line sits at rect's
     * left edge, centre or right edge as the paint's alignment says. Returns how many characters
     * were drawn.
     */
    @JvmStatic fun drawWrappedText(canvas: Canvas, rect: Rect, lineSpacing: Int, text: String, paint: Paint, maxLines: Int): Int {
        // Line height uses textSize, not the font's full ascent-to-descent span.
        val lineHeight = paint.textSize + lineSpacing
        val x = when (paint.textAlign) {
            Paint.Align.CENTER -> rect.exactCenterX()
            Paint.Align.RIGHT -> rect.right.toFloat()
            else -> rect.left.toFloat()
        }
        var top = rect.top.toFloat()
        var start = 0
        var lines = 0
        // Stops when the text runs out, when maxLines lines are drawn, or when the next line's
        // textSize would pass rect.bottom.
        while (start < text.length && lines < maxLines && top + paint.textSize <= rect.bottom) {
            // breakText measures forward and counts how many characters fit in rect's width. 0
            // means not even one fits, and drawing stops.
            var count = paint.breakText(text, start, text.length, true, rect.width().toFloat(), null)
            if (count <= 0) break
            val end = start + count
            val newline = text.indexOf('\n', start)
            // A newline inside the fitted span ends the line there. It counts as consumed and is
            // trimmed from the drawn text.
            if (newline in start until end) count = newline - start + 1
            else if (end < text.length) {
                // The backward search starts at end, so it includes the first character that did
                // not fit; a space just past the fitted text still gives a clean break. With no
                // space after start, the line is cut mid-word.
                val space = text.lastIndexOf(' ', end)
                if (space > start) count = space - start + 1
            }
            // Subtracting ascent puts the glyphs' top at top, and trimEnd drops a trailing space
            // or newline.
            canvas.drawText(text.substring(start, start + count).trimEnd(), x, top - paint.ascent(), paint)
            start += count
            top += lineHeight
            lines++
        }
        // Example: with room for 4 characters and two lines, ab cd draws ab, then cd, and returns
        // 5. A result below text.length means not all the text fit.
        return start
    }

    /** Lets the store's own screen resolve a failed purchase call; the result comes back with requestCode. */
    @JvmStatic fun startIapResolution(activity: Activity, status: Status, requestCode: Int) {
        status.startResolutionForResult(activity, requestCode)
    }

    // ---- bitmaps

    @JvmStatic fun bitmapToPngBytes(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        // PNG is lossless, so the quality of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    /**
     * Base64.DEFAULT breaks the text into lines of 76 characters.
     */
    @JvmStatic fun encodeBitmap(bitmap: Bitmap): String = Base64.encodeToString(bitmapToPngBytes(bitmap), Base64.DEFAULT)

    /** The largest power of two that keeps the decoded image at least width by height. */
    @JvmStatic fun calculateInSampleSize(options: BitmapFactory.Options, width: Int, height: Int): Int {
        var sample = 1
        // options needs outWidth and outHeight already set, for example by a bounds-only decode.
        // Example: a 4000x3000 image for 1000x700 steps 1, 2, 4 and stops because 4000/8 is below
        // 1000. A sample of 4 then decodes to 1000x750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) sample *= 2
        return sample
    }

    // ---- streams, text and data

    @JvmStatic fun md5Hex(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @JvmStatic @Throws(IOException::class)
    fun copyStream(input: InputStream, output: OutputStream) {
        // Neither stream is closed; the caller owns both.
        input.copyTo(output)
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8, leaving the stream open.
     */
    @JvmStatic @Throws(IOException::class)
    fun readStreamAsString(input: InputStream): String = input.readBytes().toString(Charsets.UTF_8)

    @JvmStatic @Throws(IOException::class)
    fun writeStreamToFile(input: InputStream, file: File) {
        // use closes the file stream even on failure. The file is truncated first, and input is
        // left open.
        FileOutputStream(file).use { input.copyTo(it) }
    }

    /**
     * Takes everything after the last slash, query included: a/b/c.png?x=1 gives c.png?x=1. A
     * trailing slash gives an empty name, and a string with no slash comes back whole.
     */
    @JvmStatic fun fileNameFromUrl(url: String): String = url.substring(url.lastIndexOf('/') + 1)

    /** The date cut to whole seconds, as file servers keep modification times. */
    @JvmStatic fun normalizeDate(date: Date): Date = Date(date.time - date.time % 1000)

    @JvmStatic fun <T, R> mapNonNull(items: Iterable<T>, converter: Converter<T, R?>): ArrayList<R> {
        val result = ArrayList<R>()
        // Null results from the converter are dropped, and the rest keep the order of items.
        for (item in items) converter.apply(item)?.let { result.add(it) }
        return result
    }

    /** The items in the order of keys; items whose key is not listed follow in their order. */
    @JvmStatic fun <T> orderByKeys(items: GArrayList<T>, keys: GArrayList<String>, keyOf: (T) -> String): GArrayList<T> {
        // For a repeated key, associateBy keeps the last item.
        val byKey = items.items.associateBy(keyOf)
        val ordered = keys.items.mapNotNull { byKey[it] }
        // Example: items keyed x, y, z with keys [z, x] give z's item, then x's item, then y's
        // item. A listed key with no item is skipped, and a key listed twice yields its item
        // twice.
        return GArrayList(ordered + items.items.filter { keyOf(it) !in keys.items })
    }

    @JvmStatic fun bundlesEqual(a: Bundle?, b: Bundle?): Boolean {
        // Two nulls are equal; a null against a Bundle is not.
        if (a == null || b == null) return a === b
        // The key sets must match exactly, so an absent key and a key mapped to null differ.
        if (a.keySet() != b.keySet()) return false
        return a.keySet().all {
            @Suppress("DEPRECATION") val x = a.get(it)
            @Suppress("DEPRECATION") val y = b.get(it)
            // Nested Bundles are compared recursively. Other values use ==, which for arrays means
            // the same array object, so two arrays with equal contents differ.
            if (x is Bundle || y is Bundle) bundlesEqual(x as? Bundle, y as? Bundle) else x == y
        }
    }
}
