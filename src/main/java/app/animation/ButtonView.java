/*
 * Builds a labelled button from a background that swaps between two drawables and a text label
 * that swaps between two colours. The inner StyledButton reacts to its own press-state changes and
 * to presses, and forwards presses to the outer view's weakly held ButtonListener. The outer view
 * only wraps the inner button and takes on its measured size, and it sends padding through to the
 * label.
 */
package app.animation;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import app.ui.Settings2;
import app.ui.ButtonPressListener;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.highlights.CustomButton;

import java.lang.ref.WeakReference;

public class ButtonView extends CompositeView
{
    public interface ButtonListener
    {
        void onButtonPressed(ButtonView buttonView);
    }

    /**
     * Inner class, so it can reach the outer view's delegate when reporting a press.
     */
    public class StyledButton extends CustomButton implements ButtonPressListener
    {
        public int normalColor, highlightColor;
        public SwitchableBackgroundView background;

        public TextView label;

        public StyledButton(String text, Typeface typeface, int labelSize, int normalTextColor, int highlightTextColor, Drawable normalBackgroundDrawable, Drawable highlightBackgroundDrawable)
        {
            super(null);

            // The button is its own press delegate, so buttonPressed below receives every press
            // and passes it on to the outer listener.
            setDelegate(this);

            background = new SwitchableBackgroundView(normalBackgroundDrawable, highlightBackgroundDrawable);
            addView(background);

            normalColor = normalTextColor;
            highlightColor = highlightTextColor;

            label = new TextView(getContext());
            label.setText(text);
            label.setTypeface(typeface);
            label.setTextColor(normalTextColor);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
            label.setClickable(false);
            addView(label);
        }

        @Override
        public void onStateChanged(State oldState, State newState)
        {
            // Any state other than UP counts as highlighted, so the label colour and the
            // background change together.
            label.setTextColor(newState== State.UP ? normalColor : highlightColor);
            background.setHighlighted(newState!= State.UP);
        }

        @Override
        public void buttonPressed(CustomButton button)
        {
            // The listener is held weakly and setDelegate may never have been called, so a press
            // with no live listener does nothing.
            ButtonListener listener = ButtonView.this.delegate != null ? ButtonView.this.delegate.get() : null;
            if (listener != null)
                listener.onButtonPressed(ButtonView.this);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // An UNSPECIFIED spec has no usable size, so 1000 px is used as the upper bound
            // instead.
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 1000 : MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? 1000 : MeasureSpec.getSize(heightMeasureSpec);

            measureChild(label, -width, -height);

            // Unless the width is EXACTLY, the button takes the larger of the background's
            // intrinsic width and the label width, capped by the available width; for example,
            // available 300, background 120 and label 80 give 120.
            width = MeasureSpec.getMode(widthMeasureSpec)==MeasureSpec.EXACTLY ? width : Math.min(width, Math.max(background.getIntrinsicWidth(), label.getMeasuredWidth()));
            height = MeasureSpec.getMode(heightMeasureSpec)==MeasureSpec.EXACTLY ? height : Math.min(height, Math.max(background.getIntrinsicHeight(), label.getMeasuredHeight()));

            // The label is centred on the final size, and only then is the background measured to
            // fill that same size.
            setChildCenter(label, width/2, height/2);
            measureChild(background, width, height);

            setMeasuredDimension(width, height);
        }
    }


    public WeakReference<ButtonView.ButtonListener> delegate;

    public StyledButton button;

    public ButtonView(String text, Typeface typeface, int labelSize, int normalTextColor, int highlightTextColor, Drawable normalBackgroundDrawable, Drawable highlightBackgroundDrawable)
    {
        // Both constructors use the shared Settings2.context rather than taking a context as a
        // parameter.
        super(Settings2.context);
        initButton(text, typeface, labelSize, normalTextColor, highlightTextColor, normalBackgroundDrawable, highlightBackgroundDrawable);
    }

    public ButtonView(String text, Typeface typeface, int labelSize, int normalTextColor, int highlightTextColor, int normalBackgroundColor, int highlightBackgroundColor)
    {
        super(Settings2.context);
        initButton(text, typeface, labelSize, normalTextColor, highlightTextColor, new ColorDrawable(normalBackgroundColor), new ColorDrawable(highlightBackgroundColor));
    }

    public final void initButton(String text, Typeface typeface, int labelSize, int normalTextColor, int highlightTextColor, Drawable normalBackgroundDrawable, Drawable highlightBackgroundDrawable)
    {
        button = new StyledButton(text, typeface, labelSize, normalTextColor, highlightTextColor, normalBackgroundDrawable, highlightBackgroundDrawable);
        addView(button);
    }

    /**
     * Padding is not applied to this view itself; it goes to the label, so it widens the label
     * and, when the spec is not EXACTLY, the button with it.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
        button.label.setPadding(left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        button.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(button.getMeasuredWidth(), button.getMeasuredHeight());
    }

    /**
     * Held weakly, so this view does not keep the listener alive; after the listener is collected,
     * presses are ignored.
     */
    public void setDelegate(ButtonListener delegate)
    {
        this.delegate = new WeakReference<>(delegate);
    }

    public void setButtonType(CustomButton.ButtonType buttonType)
    {
        button.setButtonType(buttonType);
    }
}
