/*
 * Draws a search bar below a close bar's height: a white rounded box inset from the sides over a
 * gray background, with gray placeholder text inside the box. The constructor builds both children
 * once, and onMeasure sizes and places them on each pass, with the text placed relative to the
 * box.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.widget.TextView;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.highlights.CustomButton;
import com.brirolia.mindly.util.CustomFont;

import app.animation.CloseBar;
import app.common.ColorPalette;

public class SearchField extends CustomButton {

    public CompositeView background;
    public TextView placeholderView;

    public SearchField(ButtonPressListener listener) {
        super(listener);

        setBackgroundColor(ColorPalette.GRAY_93.color);

        float px = Settings2.dpToPxScaled(13.0F);
        // Eight values give the x and y radius for each of the four corners; null inset and inner
        // radii make the shape a filled rounded rectangle.
        float[] radii = {px, px, px, px, px, px, px, px};

        background = new CompositeView(getContext());
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        shapeDrawable.getPaint().setColor(Color.WHITE);
        background.setBackground(shapeDrawable);
        addView(background);

        placeholderView = new TextView(getContext());
        placeholderView.setBackgroundColor(Color.TRANSPARENT);
        placeholderView.setTypeface(CustomFont.HELVETICA.typeface);
        placeholderView.setTextColor(ColorPalette.GRAY_86.color);
        placeholderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(12.0F));
        placeholderView.setText(Settings2.localize("TextSearchField:Placeholder", "Search by title or subtitle"));
        addView(placeholderView);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(widthMeasureSpec) : 1000;

        // On tablets the side margin scales with width: 800 px gives 100 px on each side and a 600
        // px box. On phones it is fixed at 15 dp.
        int hMargin = Settings2.isTablet() ? (int) (availableWidth * 0.125) : Settings2.dpToPxScaled(15.0F);
        int iconRightMargin = Settings2.dpToPxScaled(20.0F);

        int closeBarHeight = CloseBar.getRequiredHeight();
        int ownHeight = Settings2.dpToPxScaled(47.0F);
        int borderHeight = ownHeight / 2;

        measureChild(background, availableWidth - 2 * hMargin, Settings2.dpToPxScaled(26.0F));
        setMiddleLeftPosition(background, hMargin, closeBarHeight + borderHeight);

        // Must follow the background's measure, since the text's size is taken from the box's
        // measured size. The width shrinks by the indent added below, so both end at the same
        // right edge.
        measureChild(placeholderView, background.getMeasuredWidth() - iconRightMargin, background.getMeasuredHeight());
        setMiddleLeftPosition(placeholderView, hMargin + iconRightMargin, closeBarHeight + borderHeight + Settings2.dpToPxScaled(3.0F));

        setMeasuredDimension(availableWidth, closeBarHeight + ownHeight);
    }
}
