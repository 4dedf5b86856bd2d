/*
 * Lets the user pick or remove the icon of a ThemeSelection. A category list fills the sheet, and
 * choosing a category stacks an IconCategoryDetailView over the list until back is pressed. The
 * screen is the delegate of both views and writes every choice straight into model.iconImage. It
 * mirrors that choice into the optional IdeaColorWheelView preview and reloads the list after each
 * change so the remove row stays in step. activateTab must run first because it sets model, which
 * every callback reads; saveState and activateTab share the "category" bundle key to reopen the
 * detail view.
 */
package app.editor;

import app.model.IconImage;
import app.ui.Settings2;

import android.graphics.Color;
import android.os.Bundle;

/**
 * Combination of an icon group list (initial) and an icon grid (second level).
 */
public class IconPickerScreen extends TabSheet
        implements IconCategoryDetailView.CategoryDetailDelegate, IconCategoryListView.IconCategoryListDelegate {

    public ThemeSelection model;

    public IconCategoryDetailView categoryView;

    public IconCategoryListView iconGrid;

    public IdeaColorWheelView previewView;


    public IconPickerScreen() {
        setBackgroundColor(Color.WHITE);

        iconGrid = new IconCategoryListView();
        iconGrid.setDelegate(this);
        addView(iconGrid);

        // The preview header exists only outside phone landscape; onMeasure and every preview
        // update branch on whether it is null.
        if (!Settings2.isPhoneLandscape()) {
            previewView = new IdeaColorWheelView();
            addView(previewView);
        }
    }

    @Override
    public void deactivateTab() {}

    @Override
    public boolean hasCurrentIcon() {
        return (model.iconImage != null);
    }

    @Override
    public IconImage getCurrentIcon() {
        return model.iconImage;
    }

    @Override
    public void clearCurrentIcon() {
        // The change goes straight into the model; the list then reloads so its remove row
        // disappears.
        model.iconImage = null;

        if (previewView != null) {
            previewView.setIconImage(null);
        }

        // reload list
        iconGrid.reloadContent();
    }

    @Override
    public void selectCategory(String category) {
        showCategory(category);
    }

    @Override
    public void onBack() {
        // back to category list
        if (categoryView != null) {
            // Removing the detail view uncovers the list beneath it, and the reload refreshes the
            // remove row for any icon chosen in the meantime.
            categoryView.removeFromSuperview();
            categoryView = null;
        }
        iconGrid.reloadContent();
    }

    @Override
    public void onIconSelected(IconImage icon) {
        // The detail view stays open after a pick; only the model, the preview and the list behind
        // the detail view change.
        model.iconImage = icon;

        if (previewView != null) {
            previewView.setIconImage(model.iconImage);
        }

        iconGrid.reloadContent();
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

        if (previewView != null) {
            // The preview's minimum height sets the height of the header band, and the list and
            // the detail view fill the rest beneath it.
            var scaledHeaderHeight = previewView.getMinHeight();

            // header
            measureChild(previewView, -viewWidth, -scaledHeaderHeight);
            setChildCenter(previewView, viewWidth/2, scaledHeaderHeight / 2);

            // list of categories or grid of icons
            measureChild(iconGrid, -viewWidth, -(viewHeight - scaledHeaderHeight));
            setChildPosition(iconGrid, 0, scaledHeaderHeight);

            // The detail view gets exactly the list's frame, so it covers the list completely.
            if (categoryView != null) {
                measureChild(categoryView, -viewWidth, -(viewHeight - scaledHeaderHeight));
                setChildPosition(categoryView, 0, scaledHeaderHeight);
            }
        } else {
            // list of categories or grid of icons
            var topMargin = Settings2.dpToPxScaled(1);
            // Without a preview, content starts 1 dp below the top.
            measureChild(iconGrid, -viewWidth, -(viewHeight - topMargin));
            setChildPosition(iconGrid, 0, topMargin);

            if (categoryView != null) {
                measureChild(categoryView, -viewWidth, -(viewHeight - topMargin));
                setChildPosition(categoryView, 0, topMargin);
            }
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public Bundle saveState() {
        // remember open category
        var outState = new Bundle();
        // Only the open category is saved; if no detail view is open the bundle stays empty.
        if (categoryView != null) {
            outState.putString("category", categoryView.getCategory());
        }
        return outState;
    }

    @Override
    public void activateTab(ThemeSelection theme, boolean backFromDetail, Bundle savedInstanceState) {
        // Must be set before showCategory, which reads model.iconImage.
        model = theme;

        if (previewView != null) {
            previewView.setText(model.titleText);
            previewView.setColor(model.selectedColor);
            previewView.setIconImage(model.iconImage);
        }

        // A saved bundle takes precedence and its category is reopened if present; a bundle
        // without one leaves the list showing even when an icon is set. With no bundle, the
        // current icon's category opens.
        if (savedInstanceState != null) {
            var savedCategory = savedInstanceState.getString("category");
            if (savedCategory != null) {
                showCategory(savedCategory);
            }
        } else if (model.iconImage != null) {
            showCategory(model.iconImage.category);
        }

        // update grid (category, current theme)
        iconGrid.reloadContent();
    }

    /**
     * Opens a subscreen with the selected category.
     */
    public void showCategory(String category) {
        // Any open detail view is removed first, so at most one overlay exists.
        if (categoryView != null) {
            categoryView.removeFromSuperview();
            categoryView = null;
        }

        categoryView = new IconCategoryDetailView();
        categoryView.setCategory(category);
        categoryView.setIconSelection(model.iconImage);
        categoryView.setDelegate(this);
        // Added after the list, so it is drawn on top of it.
        addView(categoryView);
    }
}
