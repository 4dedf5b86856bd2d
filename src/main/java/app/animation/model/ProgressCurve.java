package app.animation.model;

public final class ProgressCurve {

    // Maps a percentage (0..100) to an eased-out progress, nudged by 0.01 and capped at 1.
    public static final double visualProgress(int percent) {
        // Percent 50 gives remaining 0.5, so the result is 1 - 0.25 + 0.01 = 0.76.
        double remaining = 1.0 - Math.min(1.0, percent / 100.0);
        return Math.min(1.0, 1.0 - remaining * remaining + 0.01);
    }
}
