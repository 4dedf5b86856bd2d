/*
 * A fixed-height bar with a centred title and a close button near its left edge. Pressing the
 * button disables it and asks a weakly held delegate to close. onMeasure measures and positions
 * both children itself on every pass.
 */
package app.animation;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.highlights.CustomButton;

import java.lang.ref.WeakReference;

import app.common.ColorPalette;
import app.common.Logger2;
import app.ui.Settings2;
import app.ui.ButtonPressListener;
import app.ui.SvgIcon;

public class CloseBar extends CompositeView implements ButtonPressListener {

    public interface CloseBarDelegate {
        public void onCloseRequested();
    }

    public TextView titleView;
    public CustomButton closeButton;
    /**
     * Null until setDelegate is called; held weakly, so the delegate may also be collected.
     */
    public WeakReference<CloseBarDelegate> delegate;

    public CloseBar() {
        super(Settings2.context);

        setBackgroundColor(ColorPalette.GRAY_93.color);

        titleView = new TextView(getContext());
        titleView.setClickable(false);
        titleView.setTextColor(ColorPalette.GRAY_46.color);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(12));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(titleView);

        closeButton = CustomButton.createButton(SvgIcon.CLOSE_ICON, SvgIcon.CLOSE_ICON_ACTIVE);
        closeButton.setDelegate(this);
        this.addView(closeButton);
    }


    public void setDelegate(CloseBarDelegate delegate) {
        this.delegate = new WeakReference<CloseBarDelegate>(delegate);
    }

    public static int getRequiredHeight() {
         return Settings2.dpToPxScaled(41);
     }

    @Override
     public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         // A parent that imposes no width constraint gets a fallback width of 1000 px.
         int width = 1000;
         if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
             width = MeasureSpec.getSize(widthMeasureSpec);
         }
         int height = getRequiredHeight();

         measureChild(closeButton, -(width - 40), -height);
         // The button's centre sits half a bar height plus 5 scaled dp from the left edge, and it
         // is centred vertically.
         setChildCenter(closeButton, height / 2 + Settings2.dpToPxScaled(5), height / 2);

         // The title is measured against the width minus four bar heights and then centred. For
         // example, width 1080 and height 123 leave 588 px.
         measureChild(titleView, -(width - height * 4), height);
         setChildCenter(titleView, width / 2, height / 2);

         setMeasuredDimension(width, height);
     }


    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void buttonPressed(CustomButton button) {
        Logger2.buffer.write("CloseBar", ">>buttonPressed in CloseBar");
        // The button is disabled before the delegate is notified, so later presses do nothing;
        // nothing here enables it again.
        button.setEnabled(false);
        // If no delegate was set, or it has been collected, the press only disables the button.
        CloseBarDelegate target = delegate != null ? delegate.get() : null;
        if(target != null) {
            target.onCloseRequested();
        }
    }
}
