/*
 * Decodes in two passes. The first, with inJustDecodeBounds, reads only the image size. A sample
 * size is then chosen against the screen bounds, and the second pass decodes the pixels. A null
 * file reports null right away on the calling thread. A file BitmapFactory cannot decode yields a
 * null bitmap, which is still delivered on the main thread.
 */
package app.persistence;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import app.common.FileCallback;
import app.common.Marker;
import app.common.ThreadQueue;
import app.ui.Settings2;
import app.view.compat.ViewCompatHelpers;

import java.io.File;

/**
 * Decodes an image file to a bitmap subsampled for the screen, off the main thread, and hands it
 * to the marker on the main thread.
 */
public final class ThumbnailDecoder implements FileCallback {

    public final Marker bitmapCallback;

    public ThumbnailDecoder(Marker marker) {
        this.bitmapCallback = marker;
    }

    @Override
    public void onFile(File file) {
        if (file != null) {
            // The screen bounds are read on the calling thread and captured for the background
            // pass.
            final Rect rect = Settings2.screenBounds;
            ThreadQueue.getFileQueue().post(new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), options);
                    // The helper computes a subsampling factor from the dimensions recorded by the
                    // first pass and the screen width and height.
                    options.inSampleSize = ViewCompatHelpers.calculateInSampleSize(options, rect.width(), rect.height());
                    options.inJustDecodeBounds = false;
                    final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                    ThreadQueue.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            ThumbnailDecoder.this.bitmapCallback.onBitmap(bitmap);
                        }
                    });
                }
            });
            return;
        }
        // Unlike the decode path, this runs synchronously on the caller's thread rather than being
        // posted to the main thread.
        this.bitmapCallback.onBitmap(null);
    }
}
