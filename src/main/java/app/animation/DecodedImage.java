/*
 * Pairs a bitmap with a rotation in degrees; both fields are final and set only by the
 * constructor.
 */
package app.animation;

import android.graphics.Bitmap;

/**
 * A decoded bitmap with the rotation, in degrees, that its source asked for.
 */
public class DecodedImage {
    public final Bitmap bitmap;
    public final int rotation;

    public DecodedImage(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }
}
