/*
 * Shows one of two drawables as its background, swapping them through setHighlighted, and sizes
 * itself from the normal drawable unless given exact dimensions.
 */
package app.animation;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.brirolia.mindly.base.CompositeView;

import app.ui.Settings2;

public class SwitchableBackgroundView extends CompositeView {
    public Drawable normalBackground;
    public Drawable highlightBackground;
    public SwitchableBackgroundView(Drawable normalBackground, Drawable highlighted) {
        super(Settings2.context);
        this.normalBackground = normalBackground;
        this.highlightBackground = highlighted;
        setBackground(normalBackground);
    }

    /**
     * Always read from the normal drawable, even while the highlight is showing.
     */
    public int getIntrinsicHeight() {
        return normalBackground.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        return normalBackground.getIntrinsicWidth();
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Use the intrinsic width and height
        int width = View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.EXACTLY?
                View.MeasureSpec.getSize(widthSpec) : normalBackground.getIntrinsicWidth();
        // AT_MOST is treated like UNSPECIFIED: with AT_MOST 50 and an intrinsic height of 80, the
        // view still measures 80.
        int height = View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY?
                View.MeasureSpec.getSize(heightSpec) : normalBackground.getIntrinsicHeight();
        setMeasuredDimension(width, height);
    }

    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            setBackground(highlightBackground);
        } else {
            setBackground(normalBackground);
        }
    }
}
