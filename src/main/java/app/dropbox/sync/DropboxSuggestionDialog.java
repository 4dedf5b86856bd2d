/*
 * Shows a dialog that suggests turning on Dropbox sync. The dialog has a custom view with an
 * image, a title and localized text lines, plus Settings and No-thanks buttons that record the
 * user's choice through Settings2.prefsHelper. onCreateDialog builds the string array whose first
 * entry becomes the headline and passes it to the inner DropboxSuggestionView, which positions its
 * own children in onMeasure. The view must be built while the fragment is attached, because its
 * constructor calls getActivity().
 */
package app.dropbox.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.base.LetterSpacingTextView;
import com.brirolia.mindly.highlights.MainActivity;
import com.brirolia.mindly.huawei.R;
import com.brirolia.mindly.util.CustomFont;

import app.ui.Settings2;

import java.util.ArrayList;

public class DropboxSuggestionDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Order matters: entry 0 is drawn as the headline in the medium font, and the entries
        // after it are drawn as bullets.
        String[] bullets =
            {
                Settings2.localize("DropboxSuggestion:DropboxSyncRequest", "Please consider switching on Dropbox sync"),
                Settings2.localize("DropboxSuggestion:SyncBetweenDevices", "Sync between devices"),
                Settings2.localize("DropboxSuggestion:KeepDocumentsSafe", "Keep your documents safe"),
            };
        DropboxSuggestionView view = new DropboxSuggestionView(R.drawable.dropbox_suggestion, bullets);

        // The host activity must be a MainActivity or this cast throws. Closing the dialog without
        // pressing either button records nothing.
        builder.setPositiveButton(Settings2.localize("Choice.Settings", "Settings"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User chose to open the settings.
                    Settings2.prefsHelper.trackDropboxSuggestion(true);
                    ((MainActivity)getActivity()).showSettings();
                }
            });
        builder.setNegativeButton(Settings2.localize("Choice.NoThanks", "No thanks"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User declined the suggestion.
                    Settings2.prefsHelper.trackDropboxSuggestion(false);
                }
            });
        builder.setView(view);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * An inner, non-static class, because it uses the enclosing fragment's getActivity().
     */
    public class DropboxSuggestionView extends CompositeView {
        public ImageView  iconView;
        public TextView   titleView;
        public ArrayList<LetterSpacingTextView> itemViews;

        public DropboxSuggestionView(int imageResourceId, String[] items) {
            super(Settings2.context);

            CustomFont customFont = CustomFont.AVENIR_BOOK;

            // This changes the orientation of the host activity itself, not just the dialog's.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            iconView = new ImageView(getContext());
            iconView.setImageResource(imageResourceId);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(iconView);

            titleView = new TextView(getContext());
            titleView.setFocusable(false);
            titleView.setText(Settings2.localize("DropboxSuggestion:FriendlySuggestion", "A Friendly Suggestion"));
            titleView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            titleView.setTextColor(Color.WHITE);
            titleView.setTypeface(customFont.typeface);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(18));
            addView(titleView);

            // onMeasure stacks these views in list order, so list order is display order.
            itemViews = new ArrayList<LetterSpacingTextView>();

            int index = 0;

            for(String item : items) {
                LetterSpacingTextView itemView = new LetterSpacingTextView(getContext());

                itemView.setFocusable(false);

                itemView.setTextColor(Color.BLACK);
                itemView.setTypeface(customFont.typeface);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(10));
                itemView.setCustomLetterSpacing(-3);

                // The first item is the headline, the rest are bullets
                if(index == 0) {
                    itemView.setText(item);
                    itemView.setTypeface(CustomFont.AVENIR_MEDIUM.typeface);
                }
                else {
                    // A bullet character and four spaces come before each non-headline line.
                    itemView.setText("\u2022" + "    " + item);
                }
                addView(itemView);

                itemViews.add(itemView);
                index++;
            }
        }

        @Override
        public void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
            // With no width constraint, 1000 px is used. With no height constraint, 200dp via
            // dpToPxWidth becomes the cap on the final height.
            int w = 1000;
            if (MeasureSpec.getMode(pWidthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                w = MeasureSpec.getSize(pWidthMeasureSpec);
            }

            int h = Settings2.dpToPxWidth(200);
            if (MeasureSpec.getMode(pHeightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                h = MeasureSpec.getSize(pHeightMeasureSpec);
            }

            int marginTop       = Settings2.dpToPxWidth(18);
            int itemMarginTop   = Settings2.dpToPxWidth(10);
            int itemMarginLeft  = Settings2.dpToPxWidth(36);

            int marginBottom    = Settings2.dpToPxWidth(20);

            // The icon is measured inside a w by w box and pinned to the top-left corner.
            measureChild(iconView, w, w);
            setChildPosition(iconView, 0, 0);

            measureChild(titleView, w, -h);
            // The title is placed 7dp from the top, inside the icon's area, so only the icon's
            // bottom decides where the lines start.
            setMiddleTopPosition(titleView, w / 2, Settings2.dpToPxWidth(7));

            // Example with 1:1 dp-to-px, icon bottom 300 and three 30px items: the items span
            // 318–348, 358–388 and 398–428, and the loop ends with y = 438.
            int y = getChildBottom(iconView) + marginTop;

            for(TextView itemView : itemViews) {
                measureChild(itemView, -(w - itemMarginLeft), 0);

                setChildPosition(itemView, itemMarginLeft, y);

                y = getChildBottom(itemView) + itemMarginTop;
            }

            // Drops the last item's trailing gap and adds the bottom margin: 438 − 10 + 20 = 448
            // in the example above.
            y = y - itemMarginTop + marginBottom;

            // The content height is used but never exceeds h, so min(h, 448) in the example.
            setMeasuredDimension(w, Math.min(h, y));
        }
    }
}
