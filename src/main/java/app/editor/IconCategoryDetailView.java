/*
 * Shows one category's icons as a tappable grid under a back header, and forwards both the header
 * tap and an icon pick to a weakly held delegate. The header is a CategoryHeaderButton whose press
 * lands in buttonPressed, which calls onBack. The grid is an IconSelectorView inside a ScrollView,
 * and its picks arrive in onIconSelected and are passed on unchanged. setCategory fills the title
 * and the grid from the shared IconImageCollection, and setIconSelection marks the current icon.
 * setDelegate must be called before any tap, since both callbacks dereference the delegate
 * directly.
 */
package app.editor;

import app.animation.SwitchableBackgroundView;
import app.common.ColorPalette;
import app.common.Logger2;
import app.model.IconImage;
import app.model.IconImageCollection;
import app.ui.Settings2;
import app.ui.ButtonPressListener;
import app.ui.SvgIcon;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.highlights.CustomButton;
import com.brirolia.mindly.util.CustomFont;

import java.lang.ref.WeakReference;

/**
 * Combination of an IconSelectorView and a title header.
 */
public class IconCategoryDetailView extends CompositeView implements IconSelectorView.IconSelectorDelegate, ButtonPressListener {

    /**
     * Callbacks on the delegate.
     */
    public interface CategoryDetailDelegate {

        void onIconSelected(IconImage icon);

        void onBack();
    }

    /**
     * Title bar with back button.
     */
    public static class CategoryHeaderButton extends CustomButton {

        public TextView titleView;
        public SwitchableBackgroundView arrowIcon;
        public View divider;

        public CategoryHeaderButton() {
            super(null);

            setBackgroundColor(ColorPalette.GRAY_93.color);

            // A white line that onMeasure lays along the bottom edge of the header.
            divider = new View(getContext());
            divider.setBackgroundColor(Color.WHITE);
            addView(divider);

            arrowIcon = new SwitchableBackgroundView(SvgIcon.BW_ARROW_ICON.getDrawable(),
                    SvgIcon.BW_ARROW_ICON_ACTIVE.getDrawable());
            addView(arrowIcon);

            titleView = new TextView(getContext());
            titleView.setTypeface(CustomFont.AVENIR_BOOK.typeface);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(11));
            titleView.setTextColor(Color.BLACK);
            addView(titleView);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int viewWidth;
            var widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // When the parent leaves the width unconstrained a fixed 1000 px is used; the height
            // is always 50 dp whatever the height spec says.
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                viewWidth = 1000;
            } else {
                viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            }

            var heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (heightMode != MeasureSpec.UNSPECIFIED) {
                MeasureSpec.getSize(heightMeasureSpec);
            }

            // measure children
            var viewHeight = Settings2.dpToPxScaled(50);
            // The divider is 1 dp tall and full width, with its bottom on the header's bottom
            // edge.
            measureChild(divider, viewWidth, Settings2.dpToPxScaled(1));
            setBottomLeftPosition(divider, 0, viewHeight);

            measureChild(arrowIcon, 0, 0);
            // The arrow sits 8 dp from the left and is centred vertically; the title starts at 40
            // dp so it clears the arrow, and it gets the remaining width, viewWidth minus 40 dp.
            setMiddleLeftPosition(arrowIcon, Settings2.dpToPxScaled(8), viewHeight/2);

            measureChild(titleView, -(viewWidth - Settings2.dpToPxScaled(40)), 0);
            setMiddleLeftPosition(titleView, Settings2.dpToPxScaled(40), viewHeight/2);

            setMeasuredDimension(viewWidth, viewHeight);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }


    /**
     * Held weakly, so the owner must keep the delegate alive elsewhere; in this code
     * IconPickerScreen, which creates this view, is the delegate.
     */
    public WeakReference<CategoryDetailDelegate> delegate;

    public IconSelectorView iconSelector;

    public CategoryHeaderButton header;

    /**
     * The last value passed to setCategory, which IconPickerScreen.saveState reads so the same
     * category can be reopened.
     */
    public String category;

    public ScrollView scrollView;

    public IconCategoryDetailView() {
        super(Settings2.context);

        setBackgroundColor(ColorPalette.GRAY_93.color);

        header = new CategoryHeaderButton();
        // The whole header acts as the back button, and its press reaches buttonPressed below.
        header.setDelegate(this);
        addView(header);

        scrollView = new ScrollView(getContext());
        addView(scrollView);

        iconSelector = new IconSelectorView();
        iconSelector.setDelegate(this);
        // The selector computes its own height from its row count, so the ScrollView lets tall
        // categories scroll.
        scrollView.addView(iconSelector);
    }

    @Override
    public void onIconSelected(IconImage icon) {
        Logger2.instance.logError("IconCategoryDetailView", ">>handleIconSelection in IconCategoryDetailView");
        // Passes the pick straight on; the delegate must be set and still reachable, or get()
        // returns null and this call throws.
        delegate.get().onIconSelected(icon);
    }

    @Override
    public void buttonPressed(CustomButton button) {
        Logger2.instance.logError("IconCategoryDetailView", ">>buttonPressed in IconCategoryDetailView");
        // Any press of the header counts as back, and the button argument is not checked.
        delegate.get().onBack();
    }

    public String getCategory() {
        return category;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        var viewWidth = 1000;
        var widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        }

        var viewHeight = 1000;
        var heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        // The header takes the full width at its own height, and the scroll view fills what is
        // left below it, so the header must be measured first.
        measureChild(header, -viewWidth, 0);
        setChildPosition(header, 0, 0);

        measureChild(scrollView, -viewWidth, viewHeight - header.getMeasuredHeight());
        setChildPosition(scrollView, 0, getChildBottom(header));

        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setCategory(String category) {
        Logger2.instance.logError("IconCategoryDetailView", ">>setCategory in IconCategoryDetailView: category='" + category + "'");
        this.category = category;

        // The category string serves both as the localization key and as the fallback text.
        var title = Settings2.localize(category, category);
        header.setTitle(title);

        var singletonIconImageCollection = IconImageCollection.getInstance();
        // A category missing from the map yields null, which the selector treats as zero icons, so
        // nothing is drawn.
        iconSelector.setIcons(singletonIconImageCollection.iconsByCategory.get(category));
    }

    public void setDelegate(CategoryDetailDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    public void setIconSelection(IconImage icon) {
        // Only marks the icon; the delegate is not notified.
        iconSelector.setSelectedIcon(icon);
    }
}
