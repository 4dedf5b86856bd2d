package app.observe;

/**
 * Function object, shared as INSTANCE, that maps a numeric component to an int through
 * scaleToByte.
 */
public final class ChannelScaler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ChannelScaler INSTANCE = new ChannelScaler();

    public ChannelScaler() {
        super(1);
    }

    @Override
    public Object invoke(Object value) {
        return this.scaleToByte(((Number) value).doubleValue());
    }

    // Scales a 0..1 component to 0..255, rounded and clamped to the int range
    public final int scaleToByte(double component) {
        double scaled = component * 255;
        // NaN is rejected up front because the range checks below do not catch it.
        if (Double.isNaN(scaled)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Math.round yields a long, so out-of-int values are clamped first; 0.5 gives 127.5,
        // rounded to 128, while 2.0 gives 510 because nothing caps the result at 255.
        return !(scaled > Integer.MAX_VALUE) ? scaled < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) Math.round(scaled)
                : Integer.MAX_VALUE;
    }
}
