/*
 * Shows the bundled legal notices in a full-screen view, with a CloseBar title at the top and a
 * scrollable monospace TextView filling the rest. The activity initialises Settings2, builds
 * NoticesView as its content, and finishes when the close bar reports a close request through the
 * CloseBarDelegate callback.
 */
package com.brirolia.mindly.base;

import app.animation.CloseBar;
import app.common.ColorPalette;
import app.common.Logger2;
import app.ui.Settings2;
import app.view.compat.ViewCompatHelpers;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.InputStream;

public class LegalNoticesActivity extends Activity implements CloseBar.CloseBarDelegate {

    public NoticesView noticesView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Settings2 must be set up before NoticesView is built, since the view takes its context
        // from it.
        Settings2.initialize(this.getApplicationContext());
        super.onCreate(savedInstanceState);

        Logger2.buffer.write("LegalNoticesActivity", ">>onCreate");

        noticesView = new NoticesView();

        this.setContentView(noticesView);
    }

    @Override
    public void onCloseRequested() {
        Logger2.buffer.write("LegalNoticesActivity", ">>pleaseCloseTheView");
        this.finish();
    }

    /**
     * Lays out the close bar and the notice text; the text is read from the app assets once,
     * during construction.
     */
    public class NoticesView extends CompositeView {

        public CloseBar titleBar;
        public TextView bodyText;

        public NoticesView() {
            super(Settings2.context);

            this.setBackground(Settings2.getBackgroundDrawable());

            this.titleBar = new CloseBar();
            // Close requests go to the enclosing activity, which finishes.
            this.titleBar.setDelegate(LegalNoticesActivity.this);
            this.titleBar.setTitle(Settings2.localize("Choice.LegalNotices", "Legal Notices"));
            this.addView(this.titleBar);

            this.bodyText = new TextView(this.getContext());

            InputStream in = null;
            String contents = null;
            // A read failure is logged and rethrown, so the view cannot be built without the
            // notices; the finally block closes the stream in either case and ignores close
            // errors.
            try {
                in = LegalNoticesActivity.this.getAssets().open("legal.txt");
                contents = ViewCompatHelpers.readStreamAsString(in);
            }
            catch (Exception ex) {
                Logger2.logException("LegalNoticesActivity", "Failed to read contents of legal notices", ex);
                throw new RuntimeException(ex);
            }
            finally {
                if (in != null)
                    try { in.close(); } catch (Exception ex) {}
            }

            this.bodyText.setText(contents);
            this.bodyText.setTypeface(Typeface.MONOSPACE);
            this.bodyText.setTextColor(ColorPalette.GRAY_20.color);
            this.bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(12.0f));
            // ScrollingMovementMethod lets the long text scroll inside the TextView itself.
            this.bodyText.setMovementMethod(new ScrollingMovementMethod());

            this.addView(this.bodyText);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An UNSPECIFIED dimension falls back to 1000 px; otherwise the given size is used
            // unchanged.
            int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(widthMeasureSpec) : 1000;
            int height = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(heightMeasureSpec) : 1000;

            this.measureChild(this.titleBar, width, 0);
            this.setChildPosition(this.titleBar, 0, 0);

            int nextY = this.getChildBottom(this.titleBar);

            // The body is inset by pad on the left and right and fills the height below the title
            // bar: width 1080 and pad 30 give a 1020-wide body at x 30.
            int pad = Settings2.dpToPxScaled(10.0f);
            this.measureChild(this.bodyText, width - pad - pad, height - nextY);
            this.setChildPosition(this.bodyText, pad, nextY);

            this.setMeasuredDimension(width, height);
        }
    }
}
