/*
 * Routes taps in the picture popup menu to PictureCaptureUtility. The clicked item's title is
 * compared with the same localized strings used when the menu was built. "Select image" calls
 * selectImage, and "Take photo" calls takePhoto, each with the stored activity and container.
 */
package app.animation;

import android.app.Activity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import app.common.Logger2;
import app.ui.Settings2;

public class PictureMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    public final PictureCaptureUtility pictureCapture;
    public final Activity activity;
    public final ViewGroup container;

    public PictureMenuClickListener(PictureCaptureUtility pictureCapture, Activity activity, ViewGroup container) {
        this.pictureCapture = pictureCapture;
        this.activity = activity;
        this.container = container;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String message = "--buttonPressed: onMenuItemClick with title=" + item.getTitle();
        Logger2.buffer.write("PictureCaptureUtility", message);
        if (item.getTitle().equals(Settings2.localize("Choice.SelectImage", "Select image"))) {
            pictureCapture.selectImage(activity, container);
        }
        else if (item.getTitle().equals(Settings2.localize("Choice.TakePhoto", "Take photo"))) {
            pictureCapture.takePhoto(activity, container);
        }

        // Returns true for every item, even one that matches neither title, so the click always
        // counts as handled.
        return true;
    }
}
