/*
 * Every concat-style method ends in appendTo, which calls StringBuilder.append(Object) for each
 * part. A null part therefore becomes the text null, and numbers and booleans get their usual
 * text; concatWithInts("w=", 3, ", h=", 4) gives w=3, h=4. The builder forms hand back the
 * StringBuilder for further appends.
 */
package app.text;

/**
 * String building for log lines, messages and file names: the concat forms join their parts in
 * order, the builder forms start a StringBuilder with the given text. The power forms are the
 * arithmetic of the exponential decay curves (a speed falling by base^(-k t)).
 */
public final class Strings {

    public static String concat(Object... parts) {
        return appendTo(new StringBuilder(), parts);
    }

    public static String appendTo(StringBuilder builder, Object... parts) {
        for (Object part : parts) {
            builder.append(part);
        }
        // Returns the builder's whole text, including anything it held before the call.
        return builder.toString();
    }

    public static String concatThree(Object first, Object second, Object third) {
        return concat(first, second, third);
    }

    public static String concatInt(String text, int value) {
        return concat(text, value);
    }

    public static String concatBool(String text, boolean value) {
        return concat(text, value);
    }

    public static String concatBoolean(String text, boolean value) {
        return concat(text, value);
    }

    public static String concatWithInts(String text, int value, String text2, int value2) {
        return concat(text, value, text2, value2);
    }

    public static String join(Object first, Object second) {
        return concat(first, second);
    }

    public static String format(Object... parts) {
        return concat(parts);
    }

    public static String formatWithInt(String text, int value) {
        return concat(text, value);
    }

    public static String formatMessage(Object... parts) {
        return concat(parts);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder startMessage(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder joinToBuilder(Object first, Object second) {
        return new StringBuilder().append(first).append(second);
    }

    /** value / (ln(base) * k): the time in which the speed falls by the factor e^value, or the distance a speed of value covers. */
    public static double expScale(double base, double k, double value) {
        // Example: base e, k 2, value 4 gives 4 / (1 * 2) = 2. base 1 or k 0 makes the divisor 0,
        // which gives an infinite result, or NaN when value is also 0.
        return value / (Math.log(base) * k);
    }

    /** expScale, for callers that pass the interpolation they work in. */
    public static double powerCurve(Object interpolation, double base, double k, double value) {
        return expScale(base, k, value);
    }

    /** value * base^(k * time) */
    public static double powerSegment(double time, double k, Object interpolation, double base, double value) {
        // Example: base 2, k -1, time 3, value 8 gives 2^-3 * 8 = 1.
        return Math.pow(base, k * time) * value;
    }

    /** curve - expScale(base, k, start): the distance covered from start to curve. */
    public static double powerMix(Object interpolation, double base, double k, double start, double curve) {
        // Example: base e, k 1, start 3, curve 5 gives 5 - 3 = 2.
        return curve - expScale(base, k, start);
    }
}
