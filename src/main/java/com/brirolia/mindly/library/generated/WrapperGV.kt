/*
 * Decorates a wrapped NodeSource with an optional background, scale, shadow, corner radius, border
 * and insets, as an immutable value. The secondary constructor is the usual entry point: it
 * derives a wrapper context from the wrapped node's context and computes size by expanding the
 * wrapped size for the shadow and insets. Each with method returns a new instance that shares the
 * same context and wrapped view and changes one property.
 */
package com.brirolia.mindly.library.generated

import app.ui.model.event.Defaults
import app.ui.model.event.GBorder
import app.ui.model.event.GColor
import app.ui.model.event.GContext
import app.ui.model.event.GEdgeInsets
import app.ui.model.event.NodeSource
import app.ui.model.event.NoopCompanion
import app.ui.model.event.Shadow
import app.ui.model.event.Size
import app.ui.model.event.SizeUtils.expandedSize
import app.view.compat.createWrapperContext

class WrapperGV(
    override val context: GContext,
    val wrappedView: NodeSource,
    override val size: Size,
    val bgColor: GColor?,
    val scale: Double?,
    val shadow: Shadow?,
    val cornerRadius: Double?,
    val border: GBorder?,
    val insets: GEdgeInsets
) : NodeSource {
    @JvmOverloads constructor(
        wrappedView: NodeSource,
        bgColor: GColor? = null,
        scale: Double? = null,
        shadow: Shadow? = null,
        cornerRadius: Double? = null,
        border: GBorder? = null,
        insets: GEdgeInsets = Defaults.ZERO_INSETS,
        callback: (() -> Unit)? = null
    ) : this(
        context = NoopCompanion.createWrapperContext(wrappedView.context, "WrapperNative"),
        wrappedView = wrappedView,
        size = expandedSize(wrappedView.size, shadow, insets),
        bgColor = bgColor,
        scale = scale,
        shadow = shadow,
        cornerRadius = cornerRadius,
        border = border,
        insets = insets
    )

    /**
     * Passing null clears the background. Size is kept because expandedSize depends only on the
     * shadow and insets.
     */
    fun withBgColor(bgColor: GColor?): WrapperGV = WrapperGV(
        context = context,
        wrappedView = wrappedView,
        size = size,
        bgColor = bgColor,
        scale = scale,
        shadow = shadow,
        cornerRadius = cornerRadius,
        border = border,
        insets = insets
    )

    /**
     * Corner radius, border and scale are not inputs to expandedSize, so this copy and the border
     * and scale copies keep size as it is.
     */
    fun withCornerRadius(cornerRadius: Double): WrapperGV = WrapperGV(
        context = context,
        wrappedView = wrappedView,
        size = size,
        bgColor = bgColor,
        scale = scale,
        shadow = shadow,
        cornerRadius = cornerRadius,
        border = border,
        insets = insets
    )

    /**
     * Insets feed expandedSize, so size is recomputed from the wrapped view's size; copying it
     * would leave bounds that do not match the new insets.
     */
    fun withInsets(insets: GEdgeInsets): WrapperGV = WrapperGV(
        context = context,
        wrappedView = wrappedView,
        size = expandedSize(wrappedView.size, shadow, insets),
        bgColor = bgColor,
        scale = scale,
        shadow = shadow,
        cornerRadius = cornerRadius,
        border = border,
        insets = insets
    )

    fun withBorderStroke(border: GBorder): WrapperGV = WrapperGV(
        context = context,
        wrappedView = wrappedView,
        size = size,
        bgColor = bgColor,
        scale = scale,
        shadow = shadow,
        cornerRadius = cornerRadius,
        border = border,
        insets = insets
    )

    fun withScale(scale: Double): WrapperGV = WrapperGV(
        context = context,
        wrappedView = wrappedView,
        size = size,
        bgColor = bgColor,
        scale = scale,
        shadow = shadow,
        cornerRadius = cornerRadius,
        border = border,
        insets = insets
    )

    /**
     * As in withInsets, size is recomputed because the shadow changes the expanded bounds; null
     * removes the shadow.
     */
    fun withShadow(shadow: Shadow?): WrapperGV = WrapperGV(
        context = context,
        wrappedView = wrappedView,
        size = expandedSize(wrappedView.size, shadow, insets),
        bgColor = bgColor,
        scale = scale,
        shadow = shadow,
        cornerRadius = cornerRadius,
        border = border,
        insets = insets
    )
}
