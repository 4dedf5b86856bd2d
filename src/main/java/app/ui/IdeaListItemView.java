/*
 * Builds one row of the idea list: a thumbnail, a hidden dock marker, three uppercase captions
 * with their values (created date, last modified date, element count) and a slider that shows the
 * element count. setIdeaProxy fills the values from a document summary, and onMeasure lays the
 * children out in two text columns beside the thumbnail. setDockingMode shows or hides the dock
 * marker and triggers a new layout. Sizes grow on big phones by the ratio 100/85.
 */
package app.ui;

import android.util.TypedValue;
import android.widget.TextView;

import com.brirolia.mindly.base.IdeaListViewItem;
import com.brirolia.mindly.base.IdeaView;
import com.brirolia.mindly.base.SliderView;
import com.brirolia.mindly.base.SmallDockView;
import com.brirolia.mindly.util.CustomFont;

import app.animation.ToolbarSize;
import app.common.ColorPalette;
import app.common.DateUtils;
import app.persistence.DocumentSummary;

import java.util.Locale;

import static app.ui.Settings2.dpToPxScaled;
import static app.ui.Settings2.isBigPhone;
import static app.ui.Settings2.ptToPx;

public class IdeaListItemView extends IdeaListViewItem {
    /**
     * Negative gap, so each value row overlaps its caption by 3 scaled dp.
     */
    public final int spacing = Settings2.dpToPxScaled(-3);

    public DocumentSummary idea;
    public SliderView slider;
    public SmallDockView dockView;
    public IdeaView ideaView;
    public TextView dateCreatedLabel;
    public TextView dateValue;
    public TextView lastModifiedLabel;
    public TextView lastModifiedValue;
    public TextView elementsLabel;
    public TextView elementsValue;
    /**
     * Current docking mode; false at construction, which matches the dock view being hidden.
     */
    public boolean docking;

    public IdeaListItemView() {
        super(Settings2.context);
        dockView = new SmallDockView();
        dockView.setHidden(true);
        addView(dockView);

        ideaView = new IdeaView(Settings2.isLandscape() ?
                ToolbarSize.HOME_PHONE_LAND : ToolbarSize.HOME_PHONE_VERT);

        dateCreatedLabel = createLabel(Settings2.localizeUpper("Label.DateCreated",
                "Date Created"), CustomFont.AVENIR_HEAVY, 6, null);
        lastModifiedLabel = createLabel(Settings2.localizeUpper("Label.LastModified",
                "Last Modified"), CustomFont.AVENIR_HEAVY, 6, null);
        elementsLabel = createLabel(Settings2.localizeUpper("Label.Elements", "Elements"),
                CustomFont.AVENIR_HEAVY, 6, null);
        dateValue = createLabel(null,
                CustomFont.AVENIR_BOOK, 11, ColorPalette.IdeaListViewLabelColor);
        lastModifiedValue = createLabel(null,
                CustomFont.AVENIR_BOOK, 11, ColorPalette.IdeaListViewLabelColor);
        elementsValue = createLabel(null,
                CustomFont.AVENIR_BOOK, 11, ColorPalette.IdeaListViewLabelColor);

        addView(ideaView);
        slider = new SliderView();
        addView(slider);
    }



    /**
     * Row thumbnail height: 85 scaled dp on big phones, otherwise 63.
     */
    public static int getItemHeight() {
        if (isBigPhone())
            return dpToPxScaled(85);
        return dpToPxScaled(63);
    }

    /**
     * On big phones the 113 dp width is scaled by 100/85 in integer math, e.g. 113 px becomes
     * 11300 / 85 = 132.
     */
    public static int getItemWidth() {
        if (isBigPhone())
            return 100 * dpToPxScaled(113) / 85;
        return dpToPxScaled(113);
    }

    @Override
    public DocumentSummary getIdeaProxy() {
        return idea;
    }

    @Override
    public IdeaView getIdeaView() {
        return ideaView;
    }

    @Override
    public SmallDockView getDockView() {
        return dockView;
    }

    /**
     * Creates a single-line label, adds it as a child and returns it; a null color gives opaque
     * black and null text leaves the label empty.
     */
    public TextView createLabel(String text, CustomFont font, int ptSize,
                         ColorPalette color) {
        // Integer scaling for big phones: 6 pt becomes 600 / 85 = 7 and 11 pt becomes 1100 / 85 =
        // 12.
        if (isBigPhone())
            ptSize = 100 * ptSize / 85;
        TextView field = new TextView(getContext());
        field.setSingleLine();
        field.setTypeface(font.typeface);
        if (color != null)
            field.setTextColor(color.color);
        else
            field.setTextColor(0xff000000);
        field.setTextSize(TypedValue.COMPLEX_UNIT_PX, ptToPx(ptSize));
        if (text != null)
            field.setText(text.toUpperCase(Locale.getDefault()));
        addView(field);
        return field;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Falls back to 1000 px when the parent gives no width.
        int widthSize = 1000;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        }
        final int THUMB_WIDTH = getItemWidth();
        // This value becomes both the vertical center (half of it) and the measured height, so the
        // row is thumbnail width plus 20 dp tall.
        int width = THUMB_WIDTH + dpToPxScaled(20);
        int height = IdeaListItemView.getItemHeight();
        // Left text column starts at 123 dp (155 on big phones) and the right column at 202 dp
        // (245).
        int leftCol = dpToPxScaled(isBigPhone()? 155 : 123);
        int rightCol = dpToPxScaled(isBigPhone()? 245 : 202);
        int sliderHeight = SliderView.getBarHeight();

        int centerY = width / 2;

        measureChild(ideaView, -widthSize, 0);

        measureChild(lastModifiedLabel, -(rightCol - leftCol), 0);
        measureChild(lastModifiedValue, -(rightCol - leftCol), 0);

        measureChild(dateCreatedLabel, -(widthSize - rightCol), 0);
        measureChild(dateValue, -(widthSize - rightCol), 0);
        measureChild(elementsLabel, -(widthSize - leftCol), 0);
        measureChild(elementsValue, -(widthSize - leftCol), 0);

        measureChild(dockView, -widthSize, 0);
        // The slider spans from the left column to the end of the right column's caption, so
        // dateCreatedLabel must be measured before this line.
        int sliderWidth = dateCreatedLabel.getMeasuredWidth() +
                rightCol - leftCol;
        measureChild(slider, sliderWidth, sliderHeight);

        setChildCenter(ideaView, height, centerY);

        // The last-modified pair is placed above the center line, with its caption raised by the
        // heights of both label and value.
        setChildPosition(lastModifiedLabel, leftCol,
                centerY - lastModifiedLabel.getMeasuredHeight() -
                        lastModifiedValue.getMeasuredHeight() + spacing);
        setChildPosition(lastModifiedValue, leftCol,
                getChildBottom(lastModifiedLabel) + spacing);
        // The created-date pair reuses the tops of the last-modified pair so the two columns line
        // up.
        setChildPosition(dateCreatedLabel, rightCol, getChildTop(lastModifiedLabel));
        setChildPosition(dateValue, rightCol, getChildTop(lastModifiedValue));
        // The elements pair starts at the center line and the slider sits directly under its
        // value.
        setChildPosition(elementsLabel, leftCol, centerY);
        setChildPosition(elementsValue, leftCol, getChildBottom(elementsLabel)+spacing);
        setChildPosition(slider, leftCol, getChildBottom(elementsValue));

        setChildCenter(dockView, height, dpToPxScaled(10));

        // Width comes from the parent spec; height is the thumbnail-derived size computed above.
        setMeasuredDimension(widthSize, width);
    }

    @Override
    public void setDockingMode(boolean enable) {
        // Skips the layout request when the mode does not change.
        if (docking == enable)
            return;
        docking = enable;
        setHidden(dockView, !docking);
        requestLayout();
    }

    /**
     * The summary must be non-null because its dates and node count are read at once.
     */
    @Override
    public void setIdeaProxy(DocumentSummary idea) {
        this.idea = idea;
        ideaView.bindModel(this.idea);
        dateValue.setText(DateUtils.INSTANCE.dateFormat.format(idea.dateCreated));
        String date = DateUtils.INSTANCE.formatSmart(idea.dateModified);
        // Keeps at most the first 10 characters of the formatted modification date.
        if (date.length() >= 10)
            date = date.substring(0, 10);
        lastModifiedValue.setText(date);
        elementsValue.setText("" + idea.nodeCount);
        // Progress grows quickly for small counts and saturates at 100 elements
        float usage = Math.min(100, idea.nodeCount) / 100.0f;
        // Examples: 0 elements gives 0.01, 10 gives 1 - 0.81 + 0.01 = 0.20, 50 gives 0.76, and 100
        // or more gives 1.01.
        slider.setProgress(1 - (1 - usage) * (1 - usage) + 0.01f);
    }
}
