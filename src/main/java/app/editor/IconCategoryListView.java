/*
 * Lists the icon categories as tappable rows, optionally preceded by a row that removes the
 * theme's current icon, and reports each choice to a weakly held delegate. reloadContent rebuilds
 * the adapter's list of strings. An empty string stands for the remove row and is added first, but
 * only when the delegate reports a current icon; every category of the shared IconImageCollection
 * follows it. CategoryAdapter turns each string into a RemoveIconRow or a CategoryRow, and the
 * click listener maps the tapped string back to clearCurrentIcon or selectCategory. Nothing is
 * listed until setDelegate has been called and reloadContent runs.
 */
package app.editor;

import app.animation.SwitchableBackgroundView;
import app.common.ColorPalette;
import app.common.Logger2;
import app.model.IconImage;
import app.model.IconImageCollection;
import app.ui.Settings2;
import app.ui.SvgIcon;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.util.CustomFont;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A list of available categories for a theme, with a optional row to remove a currently selected icon.
 */
public class IconCategoryListView extends CompositeView {

    /**
     * Callbacks to delegate.
     */
    public interface IconCategoryListDelegate {

        /**
         * Decides whether reloadContent adds the remove row.
         */
        boolean hasCurrentIcon();

        /**
         * Supplies the icon whose bitmap the remove row may preview.
         */
        IconImage getCurrentIcon();

        /**
         * Called with the tapped category name.
         */
        void selectCategory(String category);

        /**
         * Called only when the remove row is tapped and hasCurrentIcon returns true.
         */
        void clearCurrentIcon();
    }

    /**
     * Listview supporting an optional "remove icon" row and a list of categories with a row showing
     * 3 example icons
     */
    public class CategoryAdapter extends ArrayAdapter<String> {

        public CategoryAdapter() {
            // Starts empty and reloadContent fills it; resource id 0 is never used, because
            // getView builds every row itself instead of inflating a layout.
            super(IconCategoryListView.this.getContext(), 0, new ArrayList<>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            var category = getItem(position);

            // The empty string is the marker reloadContent adds for the remove row, so real
            // category names must be non-empty.
            if (category.isEmpty()) {
                // handle special row "Remove icon"
                RemoveIconRow iconRow;
                // Both row kinds share one recycling pool, because the adapter reports a single
                // view type, so a recycled view is reused only when it has the matching class.
                if (convertView == null || !(convertView instanceof RemoveIconRow)) {
                    // We're not recycling a view, so build it from scratch
                    iconRow = new RemoveIconRow();
                } else {
                    // recycle existing row
                    iconRow = (RemoveIconRow) convertView;
                }
                // Refreshed on every bind, because a recycled row may still show an older icon.
                iconRow.setCurrentIcon(delegate.get().getCurrentIcon());

                return iconRow;

            } else {
                // category row
                CategoryRow vh;
                if (convertView == null || !(convertView instanceof CategoryRow)) {
                    // We're not recycling a view, so build it from scratch
                    vh = new CategoryRow();

                } else {
                    // recycle existing row
                    vh = (CategoryRow) convertView;
                }

                var iciSingleton = IconImageCollection.getInstance();
                // Each category must hold at least three icons, because the first three become the
                // row's thumbnails; with fewer, get throws IndexOutOfBoundsException.
                var icons = iciSingleton.iconsByCategory.get(category);
                var ic1 = icons.get(0);
                var ic2 = icons.get(1);
                var ic3 = icons.get(2);

                // The category name serves as both localization key and fallback.
                vh.categoryLabel.setText(Settings2.localize(category, category));
                vh.thumbnail1.setImageBitmap(ic1.getDefaultBitmap());
                vh.thumbnail2.setImageBitmap(ic2.getDefaultBitmap());
                vh.thumbnail3.setImageBitmap(ic3.getDefaultBitmap());

                return vh;
            }
        }
    }


    /**
     * Icon category row.
     */
    public static class CategoryRow extends CompositeView {
        public TextView categoryLabel;
        public ImageView thumbnail1;
        public ImageView thumbnail2;
        public ImageView thumbnail3;
        public SwitchableBackgroundView arrowIcon;

        public CategoryRow() {
            super(Settings2.context);

            setBackgroundColor(ColorPalette.GRAY_93.color);

            arrowIcon = new SwitchableBackgroundView(SvgIcon.FW_ARROW_ICON.getDrawable(), SvgIcon.FW_ARROW_ICON_ACTIVE.getDrawable());
            addView(arrowIcon);

            categoryLabel = new TextView(getContext());
            categoryLabel.setTypeface(CustomFont.AVENIR_BOOK.typeface);
            categoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(11));
            categoryLabel.setTextColor(Color.BLACK);
            addView(categoryLabel);

            thumbnail1 = new ImageView(getContext());
            addView(thumbnail1);
            thumbnail2 = new ImageView(getContext());
            addView(thumbnail2);
            thumbnail3 = new ImageView(getContext());
            addView(thumbnail3);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width falls back to 1000 px when unconstrained; the row is always 50 dp tall and
            // ignores the height spec.
            var viewWidth = 1000;
            var widthMode = MeasureSpec.getMode(widthMeasureSpec);
            if (widthMode != MeasureSpec.UNSPECIFIED) {
                viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            }

            var heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (heightMode != MeasureSpec.UNSPECIFIED) {
                MeasureSpec.getSize(heightMeasureSpec);
            }

            // children
            var gap = Settings2.dpToPxScaled(8);
            var rowHeight = Settings2.dpToPxScaled(50);

            // Children are placed from right to left: the arrow one gap from the right edge, then
            // each thumbnail one gap to the left of the previous child, all centred vertically.
            measureChild(arrowIcon, 0, 0);
            setMiddleRightPosition(arrowIcon, viewWidth - gap, rowHeight/2);

            var scaledTinyIconSize = Settings2.dpToPxScaled(26);

            // Thumbnails are 26 dp squares, so with 8 dp gaps the first thumbnail's right edge
            // lies 8+26+8+26+8 = 76 dp left of the arrow.
            measureChild(thumbnail3, scaledTinyIconSize, scaledTinyIconSize);
            setMiddleRightPosition(thumbnail3, getChildLeft(arrowIcon) - gap, rowHeight/2);
            measureChild(thumbnail2, scaledTinyIconSize, scaledTinyIconSize);
            setMiddleRightPosition(thumbnail2, getChildLeft(thumbnail3) - gap, rowHeight/2);
            measureChild(thumbnail1, scaledTinyIconSize, scaledTinyIconSize);
            setMiddleRightPosition(thumbnail1, getChildLeft(thumbnail2) - gap, rowHeight/2);

            // The label's width is derived from the first thumbnail's left edge so the text stops
            // at the thumbnails; this must run after thumbnail1 has been positioned.
            var catW = -(getChildLeft(thumbnail1) - gap);
            measureChild(categoryLabel, catW, 0);
            setMiddleLeftPosition(categoryLabel, gap, rowHeight/2);

            setMeasuredDimension(viewWidth, rowHeight);
        }
    }


    /**
     * Row for removing an icon image from a theme.
     */
    public static class RemoveIconRow extends CompositeView {
        public TextView removeLabel;
        public SwitchableBackgroundView removeIcon;
        public ImageView currentIconPreview;

        public RemoveIconRow() {
            super(Settings2.context);

            setBackgroundColor(ColorPalette.GRAY_93.color);

            removeIcon = new SwitchableBackgroundView(SvgIcon.CROSS_ICON.getDrawable(), SvgIcon.CROSS_ICON_ACTIVE.getDrawable());
            addView(removeIcon);

            removeLabel = new TextView(getContext());
            removeLabel.setTypeface(CustomFont.AVENIR_HEAVY.typeface);
            removeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(11));
            removeLabel.setTextColor(ColorPalette.GRAY_58.color);
            removeLabel.setText(Settings2.localize("Choice.RemoveIcon", "Remove icon").toUpperCase(Locale.getDefault()));
            addView(removeLabel);

            currentIconPreview = new ImageView(getContext());
            // Starts hidden; setCurrentIcon decides its visibility on each bind.
            setHidden(currentIconPreview, true);
            addView(currentIconPreview);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            var viewWidth = 1000;
            var widthMode = MeasureSpec.getMode(widthMeasureSpec);
            if (widthMode != MeasureSpec.UNSPECIFIED) {
                viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            }

            var heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (heightMode != MeasureSpec.UNSPECIFIED) {
                MeasureSpec.getSize(heightMeasureSpec);
            }

            // children
            var gap = Settings2.dpToPxScaled(8);
            var rowHeight = Settings2.dpToPxScaled(50);

            // The cross sits one gap from the right edge, and the label fills the space from the
            // left gap up to the cross.
            measureChild(removeIcon, 0, 0);
            setMiddleRightPosition(removeIcon, viewWidth - gap, rowHeight/2);

            measureChild(removeLabel, -(getChildLeft(removeIcon)-gap), 0);
            setMiddleLeftPosition(removeLabel, gap, rowHeight/2);

            var scaledTinyIconSize = Settings2.dpToPxScaled(26);
            measureChild(currentIconPreview, scaledTinyIconSize, scaledTinyIconSize);
            // The preview's right edge is 8+26+8+26+8 = 76 dp left of the cross, the same offset
            // CategoryRow gives its first thumbnail from the arrow, so the preview lines up with
            // that column when the cross and the arrow are equally wide.
            setMiddleRightPosition(currentIconPreview,
                    getChildLeft(removeIcon) - gap - scaledTinyIconSize - gap - scaledTinyIconSize - gap,
                    rowHeight/2);

            setMeasuredDimension(viewWidth, rowHeight);
        }

        public void setCurrentIcon(IconImage currentIcon) {
            // The preview shows only in phone landscape, where IconPickerScreen creates no header
            // preview, and only when there is an icon; the bitmap is set only when the preview is
            // visible, so a null icon is never dereferenced.
            var hide = ((currentIcon == null) || !Settings2.isPhoneLandscape());
            setHidden(currentIconPreview, hide);

            if (!hide) {
                currentIconPreview.setImageBitmap(currentIcon.getDefaultBitmap());
            }
        }
    }


    public ListView listView;

    /**
     * Built in a field initializer, which runs after super(...), so the adapter's getContext()
     * call already has the context.
     */
    public CategoryAdapter adapter = new CategoryAdapter();

    /**
     * Null until setDelegate runs; reloadContent checks for that, but the click listener and
     * getView dereference it directly.
     */
    public WeakReference<IconCategoryListDelegate> delegate;

    public IconCategoryListView() {
        super(Settings2.context);

        listView = new ListView(getContext());

        // A 1 dp white ShapeDrawable separates the rows; ListView takes the divider height from
        // its intrinsic height.
        var divider = new ShapeDrawable();
        divider.setIntrinsicHeight(Settings2.dpToPxScaled(1));
        Paint p = divider.getPaint();
        p.setColor(Color.WHITE);
        listView.setDivider(divider);
        addView(listView);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger2.instance.logError("IconCategoryListView", ">>onItemClick: Click on position=" + position);

                // assume it is safe to use a WeakReference here!
                var listDelegate = delegate.get();

                // Get the data item for this position
                var dummyString = (String) parent.getItemAtPosition(position);

                // An empty string marks the remove row. clearCurrentIcon runs only if an icon is
                // still set, and the list is reloaded either way so the remove row disappears once
                // the icon is gone.
                if (dummyString.isEmpty()) {
                    Logger2.instance.logError("IconCategoryListView", "Click on Remove Icon row");
                    if (listDelegate.hasCurrentIcon()) {
                        listDelegate.clearCurrentIcon();
                    }
                    // repopulate
                    reloadContent();
                } else {
                    // Every other row carries its category name, which is handed on unchanged.
                    listDelegate.selectCategory(dummyString);
                }
            }
        });
    }

    /**
     * Loads the list of icon categories.
     */
    public void reloadContent() {
        Logger2.instance.logError("IconCategoryListView", ">>reloadContent");

        // Clearing first stops entries from piling up across repeated reloads.
        adapter.clear();

        // Without a delegate the list stays empty, because there is no way to decide whether the
        // remove row belongs.
        if (delegate != null) {
            // The remove marker is added before the categories so that it appears as the top row.
            if (delegate.get().hasCurrentIcon()) {
                // dummy entry for "Remove iconImage" row
                adapter.add("");
            }
            var singletonColl = IconImageCollection.getInstance();
            adapter.addAll(singletonColl.categories);
        }
        adapter.notifyDataSetChanged();
    }

    public void setDelegate(IconCategoryListDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

}
