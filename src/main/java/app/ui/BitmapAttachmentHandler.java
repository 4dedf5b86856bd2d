/*
 * Holds a bitmap and a destination image key until a converter delivers an idea, then attaches
 * that bitmap to the idea under the key. The activity argument is discarded.
 */
package app.ui;

import android.graphics.Bitmap;

import com.brirolia.mindly.highlights.MainActivity;

import app.common.ConverterListener;
import app.model.Idea;
import app.model.ImageKey;

public class BitmapAttachmentHandler implements ConverterListener {
    public final Bitmap bitmap;
    public final ImageKey destination;

    public BitmapAttachmentHandler(MainActivity mainActivity, Bitmap photo,
                            ImageKey destination) {
        bitmap = photo;
        this.destination = destination;
    }

    @Override
    public void onConverted(Idea idea) {
        idea.attachImage(bitmap, destination);
    }
}
