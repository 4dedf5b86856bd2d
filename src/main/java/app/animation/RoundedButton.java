/*
 * A pill-shaped labelled button that wraps a ButtonView. It gives that view a 1 dp gray rounded
 * outline and a bright green rounded fill, both with a corner radius of half the height. It
 * measures to the label's width plus padding, capped by the available width. Padding is redirected
 * to the inner button, and presses are forwarded to a weakly held Listener.
 */
package app.animation;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;

import com.brirolia.mindly.base.CompositeView;

import java.lang.ref.WeakReference;

import app.common.ColorPalette;
import app.common.Logger2;
import app.ui.Settings2;

/**
 * View that builds itself out of a ButtonView with a text label and a rounded border.
 */
public class RoundedButton extends CompositeView implements ButtonView.ButtonListener {

    public ButtonView labelButton;

    /**
     * Leaves labelButton null and defaultHeight 0, so setLabel, setPadding and onMeasure need the
     * other constructor.
     */
    public RoundedButton() {
        super(Settings2.context);
    }

    public RoundedButton(int height, String text, Typeface font, int fontSize) {

        super(Settings2.context);

        // Half the height in dp, converted to pixels, makes the ends fully round; integer division
        // means height 41 gives a 20 dp radius.
        int actualRadius = Settings2.dpToPxScaled(height / 2);
        // Kept unscaled and used as the measured height whenever the height spec is not EXACTLY.
        this.defaultHeight = height;

        float radius = actualRadius;
        float[] corners = {radius, radius, radius, radius, radius, radius, radius, radius};
        RoundedBorderDrawable border = new RoundedBorderDrawable(
                actualRadius,
                Settings2.dpToPxScaled(1),
                ColorPalette.GRAY_46.color);
        ShapeDrawable fill = new ShapeDrawable(new RoundRectShape(corners, null, null));
        fill.getPaint().setColor(ColorPalette.BRIGHT_GREEN.color);

        this.labelButton = new ButtonView(text, font, fontSize, ColorPalette.GRAY_46.color, Color.WHITE, border, fill);
        this.labelButton.setDelegate(this);
        this.addView(labelButton);
    }

    public void setLabel(String label) {
        ButtonView buttonView = this.labelButton;
        buttonView.button.label.setText(label);
        // Requests layout so onMeasure recomputes the width for the new label text.
        buttonView.requestLayout();
    }

    @Override
    public void setPadding(
            int left,
            int top,
            int right,
            int bottom)
    {
        // Padding goes only to labelButton, and onMeasure adds that padding to the label's
        // measured width.
        this.labelButton.setPadding(left, top, right, bottom);
    }

    public int defaultHeight;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = defaultHeight;
        int desiredWidth = 1000;

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != View.MeasureSpec.UNSPECIFIED) {
            desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // Height follows only an EXACTLY spec; AT_MOST still gets defaultHeight.
        if (heightMode == View.MeasureSpec.EXACTLY) {
            desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        // Measure button itself
        this.measureChild(this.labelButton, -desiredWidth, desiredHeight);
        int childWidth = labelButton.getMeasuredWidth()+ labelButton.getPaddingLeft()+ labelButton.getPaddingRight();

        // E.g. 600 px available and a 200 px label with 16 px padding on each side gives width
        // 232.
        setMeasuredDimension(Math.min(desiredWidth, childWidth), desiredHeight);

    }

    /**
     * Held weakly, so the listener must be kept alive elsewhere, and setDelegate must be called
     * before any press reaches onButtonPressed.
     */
    public WeakReference<Listener> delegate ;
    public void setDelegate(Listener listener)
    {
        this.delegate = new WeakReference<>(listener);
    }

    @Override
    public void onButtonPressed(ButtonView view)
    {
        Logger2.buffer.write("RoundedButton", ">>buttonPressed in RoundedButton");
        this.delegate.get().onPressed(this);
    }

    public interface Listener
    {
        public void onPressed(RoundedButton button);
    }
}
