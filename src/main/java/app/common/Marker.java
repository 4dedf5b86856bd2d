package app.common;

import android.graphics.Bitmap;

/**
 * Receives a decoded bitmap, or null when there is none.
 */
public interface Marker {
    void onBitmap(Bitmap bitmap);
}
