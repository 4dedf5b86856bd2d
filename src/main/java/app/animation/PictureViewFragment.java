/*
 * Shows the image held by MainActivity full screen, with a title bar that closes the view and a
 * button that opens the capture menu. When the activity's bitmap is not ready yet, a spinner
 * overlay appears after a short delay. While the fragment is resumed, a RefreshEvent subscription
 * swaps in the current bitmap, or shows an error label when there is none. New images arrive
 * through deliverImage from PictureCaptureUtility and mark the fragment as changed. On close, the
 * fragment pops itself off the back stack and posts an ActionDispatcher, storing the image as a
 * PNG attachment first if it changed.
 */
package app.animation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.base.TouchImageView;
import com.brirolia.mindly.highlights.CustomButton;
import com.brirolia.mindly.highlights.MainActivity;

import java.io.ByteArrayInputStream;

import app.common.ColorPalette;
import app.common.EventBus;
import app.common.Logger2;
import app.common.ThreadQueue;
import app.events.ActionDispatcher;
import app.events.RefreshEvent;
import app.model.ImageKey;
import app.persistence.PersistenceController;
import app.ui.Settings2;
import app.ui.AttachmentStoredCallback;
import app.ui.BitmapAttachmentHandler;
import app.ui.ButtonPressListener;
import app.ui.NoopImportCallback;
import app.ui.SvgIcon;
import app.view.compat.ViewCompatHelpers;

public class PictureViewFragment
        extends Fragment
        implements PictureCaptureUtility.ActivityHost {

    public static final int NO_FLAGS = 0;


    /**
     * Built in the constructor with this fragment as its host. It receives forwarded activity
     * results and opens the add-content menu from the menu button.
     */
    public PictureCaptureUtility capture;
    public interface ActivityHost {};

    /**
     * Created in onCreateView, so onActivityCreated and every later callback rely on that call
     * having run first.
     */
    public PictureView imageView;
    /**
     * Overlays added to imageView, where null means not shown. startWaiting and stopWaiting keep
     * at most one of each, and onMeasure centres whichever is present.
     */
    public ProgressBar spinner;
    public TextView errorText;
    /**
     * Set only by deliverImage, and read on close as the dirty flag that decides whether the image
     * is stored.
     */
    public boolean hasImage;

    /**
     * Casts the attached activity to MainActivity. It yields null once the fragment is detached,
     * which the delayed check below relies on.
     */
    public final ActivityHost getHostActivity() {
        return (MainActivity)getActivity();
    }

    public PictureViewFragment() {
        Logger2.buffer.write("PictureViewFragment", ">>PictureViewFragment: new instance");
        setHasOptionsMenu(true);
        this.capture = new PictureCaptureUtility(this);
     }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.buffer.write("PictureViewFragment", ">>onActivityCreated for PictureViewFragment");
        // Starts from an empty photo so that only a bitmap already reported ready is ever
        // displayed.
        this.imageView.updateBitmap(null);

        final boolean loaded = ((MainActivity)getHostActivity()).getBitmapData().bitmapReady;
        // Not ready yet: the spinner is added only if loading is still unfinished 400 ms later, so
        // a quick load never shows it.
        if(!loaded) {
            // start waiting for callback
            ThreadQueue.postToMainDelayed(400, new Runnable() {
                @Override
                public void run() {
                    // The viewer may have been detached in the meantime.
                    if (getHostActivity() == null) {
                        return;
                    }
                    boolean loaded = ((MainActivity) getHostActivity()).getBitmapData().bitmapReady;
                    if (!loaded) {
                        startWaiting();
                    }
                }
            });
        } else {
            //we are already loaded
            Bitmap bitmap = ((MainActivity) getHostActivity()).getBitmap();
            this.imageView.updateBitmap(bitmap);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.buffer.write("PictureViewFragment", ">>onActivityResult");
        // Failures while handling the result are logged and swallowed, so they do not escape this
        // lifecycle callback.
        try {
            if (this.capture != null) {
                this.capture.handleActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Logger2.logException("PictureViewFragment", "onActivityResult - got exception", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.buffer.write("PictureViewFragment", ">>onCreate for PictureViewFragment: savedInstanceState="+savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger2.buffer.write("PictureViewFragment", ">>onCreateView for PictureViewFragment");
        // Each call builds a new PictureView on Settings2.context and replaces the previous
        // imageView reference.
        this.imageView = new PictureView(Settings2.context);
        return this.imageView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger2.buffer.write("PictureViewFragment", ">>onDetach for PictureViewFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        Settings2.markStartTime();
        Logger2.buffer.write("PictureViewFragment", ">>onPause for PictureViewFragment");
        // Pairs with the registration in onResume, so refreshes only reach this fragment while it
        // is resumed.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Settings2.markStartTime();
        Logger2.buffer.write("PictureViewFragment", ">>onResume for PictureViewFragment");
        EventBus.getInstance().register(this, RefreshEvent.class, new EventBus.Subscriber(){
            @Override
            public void onEvent(Object event) {
                // A null bitmap makes stopWaiting show the error label, and the photo is then
                // cleared as well.
                Bitmap bitmap = ((MainActivity) getHostActivity()).getBitmap();
                stopWaiting(bitmap != null);
                imageView.updateBitmap(bitmap);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger2.buffer.write("PictureViewFragment", ">>onSaveInstanceState for PictureViewFragment");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.buffer.write("PictureViewFragment", ">>onStart for PictureViewFragment");
    }


    private void startWaiting() {
        Logger2.buffer.write("PictureViewFragment", ">>startWaiting");
        // Only creates a spinner when none is shown, so repeated calls do not stack overlays.
        if(this.spinner == null) {
            this.spinner = new ProgressBar(Settings2.context);
            this.spinner.setIndeterminate(true);
            this.imageView.addView(this.spinner);
        }
    }

    private void stopWaiting(boolean success) {
        Logger2.buffer.write("PictureViewFragment", ">>stopWaiting");
        // Both overlays are removed before a new label is possibly added. For example, a refresh
        // with no bitmap replaces the spinner with a gray "Attachment not available" text.
        if(this.spinner!=null) {
            this.imageView.removeView(this.spinner);
            this.spinner = null;
        }
        if(this.errorText!=null) {
            this.imageView.removeView(this.errorText);
            this.errorText = null;
        }
        if(!success) {
            this.errorText = new TextView(Settings2.context);
            this.errorText.setText("Attachment not available");
            this.errorText.setTextColor(ColorPalette.GRAY_58.color);
            this.imageView.addView(this.errorText);
        }
    }

    /**
     * Callback with the decoded image result.
     */
    @Override
    public void deliverImage(DecodedImage result) {
        Logger2.buffer.write("PictureViewFragment", ">>handleImageResult in Callback");
        // Image is now ready
        if(result!=null) {
            this.hasImage = true;
            Bitmap bitmap = result.bitmap;
            ((MainActivity)getHostActivity()).getBitmapData().bitmap = bitmap;
            stopWaiting(true);
            this.imageView.updateBitmap(bitmap);
        }
    }

    /**
     * Displays Bitmap to screen with integral close button and add media button
     */
    public class PictureView extends CompositeView
            implements CloseBar.CloseBarDelegate, ButtonPressListener {

        public TouchImageView photo;
        public CloseBar titleView;
        public CustomButton menuButton;

        /**
         * Children are added as photo, title bar, menu button. The spinner or error text is added
         * later, so it sits after them in child order.
         */
        public PictureView(Context c) {
            super(c);
            setBackground(Settings2.getBackgroundDrawable());

            this.photo = new TouchImageView(getContext());
            this.photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(this.photo);

            this.titleView = new CloseBar();
            this.titleView.setDelegate(this);
            this.titleView.setTitle(Settings2.localize("PhotoView:Title", "Image"));
            addView(this.titleView);

            this.menuButton = CustomButton.createButton(SvgIcon.SMALL_ADD_CONTENT_ICON, SvgIcon.SMALL_ADD_CONTENT_ICON_ACTIVE);
            this.menuButton.setDelegate(this);
            addView(menuButton);
        }

        public void updateBitmap(Bitmap bitmap){
            Logger2.buffer.write("PictureViewFragment", ">>updateBitmap: bitmap="+bitmap);
            photo.setImageBitmap(bitmap);
        }

        @Override
        public void buttonPressed(CustomButton button) {
            Logger2.buffer.write("PictureViewFragment", ">>buttonPressed in Callback");
            // Only the menu button is handled, and it opens the capture menu anchored on that
            // button.
            if(button == menuButton) {
                Logger2.buffer.write("PictureViewFragment", "mOpenMenuButton was pressed");
                capture.showMenuFromView(menuButton, getActivity(), imageView);
            }
        }

        @Override
        public void onCloseRequested() {
            Logger2.buffer.write("PictureViewFragment", ">>pleaseCloseTheView");
            ActivityHost host = getHostActivity();
            // The bitmap and the dirty flag are read before the back stack is popped. The event's
            // saved state comes from the "luggage" bundle in this fragment's arguments.
            Bitmap bitmap = ((MainActivity)getHostActivity()).getBitmap();
            boolean dirty = hasImage;
            MainActivity activity = (MainActivity) host;
            activity.getFragmentManager().popBackStack(PictureViewFragment.this.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ActionDispatcher closeEvent = new ActionDispatcher();
            closeEvent.savedState = getArguments().getBundle("luggage");
            closeEvent.dirty = dirty;
            // Only a changed image with a bitmap is encoded and stored, and the event is posted once
            // it is stored. Otherwise the event gets a no-op import callback and is posted at once.
            if (dirty && bitmap != null) {
                // Store the new image as an attachment
                byte[] imageData = ViewCompatHelpers.bitmapToPngBytes(bitmap);
                // The key is built from the same PNG bytes that the stream hands to storage, and
                // the stored-callback gets both the event and that key.
                ImageKey imageKey = ImageKey.fromBytes(imageData, "png");
                ByteArrayInputStream stream = new ByteArrayInputStream(imageData);
                closeEvent.controller = new BitmapAttachmentHandler(activity, bitmap, imageKey);
                PersistenceController persistence = PersistenceController.getInstance();
                AttachmentStoredCallback storedCallback = new AttachmentStoredCallback(activity, closeEvent, imageKey);
                persistence.mState.storeAttachment2(imageKey, stream, storedCallback);
            } else {
                closeEvent.controller = new NoopImportCallback(activity);
                EventBus.getInstance().postAsync(closeEvent);
            }
        }

        /*  Use all available space for the screen (MATCH_PARENT?) */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Each dimension falls back to 1000 px only when its spec is UNSPECIFIED. Otherwise
            // the spec size is taken as is, for AT_MOST as well as EXACTLY.
            int desiredHeight = 1000;
            int desiredWidth = 1000;
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            if (widthMode != MeasureSpec.UNSPECIFIED) {
                desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
            }
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (heightMode != MeasureSpec.UNSPECIFIED) {
                desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
            }

            // The title bar spans the full width at the top. The menu button sits 5 dp (scaled)
            // from the right edge, vertically centred on the title bar.
            measureChild(titleView, desiredWidth, 0);
            setChildPosition(titleView, 0, 0);

            int padding = Settings2.dpToPxScaled(5);
            measureChild(menuButton, 0, 0);
            int closeCenterY = this.getChildCenterY(titleView);
            setMiddleRightPosition(menuButton, desiredWidth - padding, closeCenterY);

            // The photo fills the height left below the title bar; e.g. 1080×1920 with a 150 px
            // title bar gives 1080×1770 placed at y 150.
            measureChild(photo, desiredWidth, desiredHeight - titleView.getMeasuredHeight());
            setChildPosition(photo, 0, getChildBottom(titleView));

            // Overlays are centred on the whole view, not on the photo area.
            if (spinner != null) {
                measureChild(spinner, -desiredWidth, -desiredHeight);
                setChildCenter(spinner, desiredWidth / 2, desiredHeight / 2);
            }

            if (errorText != null) {
                measureChild(errorText, -desiredWidth, -desiredHeight);
                setChildCenter(errorText, desiredWidth / 2, desiredHeight / 2);
            }

            setMeasuredDimension(desiredWidth, desiredHeight);
        }
    }
}
