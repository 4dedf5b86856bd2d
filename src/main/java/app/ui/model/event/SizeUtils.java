package app.ui.model.event;

public final class SizeUtils {

    // Grows the size by the shadow's extent on both sides plus the insets.
    public static final Size expandedSize(Size size, Shadow shadow, GEdgeInsets insets) {
        double shadowExtent;
        if (shadow != null) {
            double radius = shadow.radius;
            // For example, offset (0, 4) with radius 3 gives (4 + 3) * 2 = 14 added to each
            // dimension.
            shadowExtent = (Math.max(Math.abs(shadow.offset.x), Math.abs(shadow.offset.y)) + radius) * 2;
        } else {
            shadowExtent = 0.0;
        }
        return new Size(size.width + shadowExtent + insets.left + insets.right,
                size.height + shadowExtent + insets.top + insets.bottom);
    }
}
