/*
 * Shared zero-valued constants: an origin point, an empty size, zero edge insets and a rectangle
 * created from four zeros.
 */
package app.ui.model.event;

import com.brirolia.mindly.library.generated.GPoint;

public final class Defaults {

    public static final GPoint ORIGIN = new GPoint(0.0d, 0.0d);

    public static final Size ZERO_SIZE = new Size(0.0d, 0.0d);

    public static final GEdgeInsets ZERO_INSETS = new GEdgeInsets(0d, 0d, 0d, 0d);

    public static final Rect2 ZERO_RECT = Rect2.FACTORY.create(0.0d, 0.0d, 0.0d, 0.0d);
}
