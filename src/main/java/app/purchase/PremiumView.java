/*
 * Builds a full-screen upgrade overlay: a dimmed background, a close button, a title, a paged
 * carousel of two feature cards with a dot indicator, and an upgrade button. The constructor
 * creates every child, and onMeasure places them by hand. onMeasure derives one content rectangle
 * from the measured size and positions every other control relative to it. Presses go to a weakly
 * held PremiumViewListener: the upgrade button calls onUpgrade and the close button calls onClose.
 * Each nested card lays out an image above a bullet list and an optional red footnote, decoding
 * its image again at a sample size matched to its width.
 */
package app.purchase;

import app.animation.ButtonView;
import app.animation.RoundedBorderDrawable;
import app.animation.RoundedButton;
import app.animation.ViewListAdapter;
import app.common.ColorPalette;
import app.common.Logger2;
import app.ui.Settings2;
import app.ui.SvgIcon;
import app.ui.ButtonPressListener;
import app.view.compat.ViewCompatHelpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brirolia.mindly.base.CirclePageIndicator;
import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.base.LetterSpacingTextView;
import com.brirolia.mindly.highlights.CustomButton;
import com.brirolia.mindly.huawei.R;
import com.brirolia.mindly.util.CustomFont;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class PremiumView extends CompositeView implements RoundedButton.Listener, ButtonPressListener {
    public CompositeView backgroundView;
    public CustomButton closeButton;
    public TextView titleView;
    public ClippedViewPager pager;
    public ViewListAdapter pagerAdapter;
    public CirclePageIndicator pageIndicator;
    public RoundedButton upgradeButton;
    /**
     * The listener is held weakly, so its creator must keep its own reference for as long as
     * presses can arrive, because both press handlers dereference get() directly.
     */
    public WeakReference<PremiumViewListener> listenerRef;

    /**
     * footNote is shown only on the first card; passing null leaves that card without a footnote
     * view.
     */
    public PremiumView(PremiumViewListener listener, String footNote) {
        super(Settings2.context);
        this.listenerRef = new WeakReference<>(listener);
        this.backgroundView = new CompositeView(getContext());
        this.backgroundView.setBackgroundColor(ColorPalette.GRAY_23_85.color);
        addView(this.backgroundView);
        this.closeButton = CustomButton.createButton(SvgIcon.CLOSE_ICON_WHITE, SvgIcon.CLOSE_ICON_ACTIVE);
        // This view is the delegate of both the close button and the upgrade button, which is why
        // it implements both listener interfaces.
        this.closeButton.setDelegate(this);
        addView(this.closeButton);
        this.titleView = new TextView(getContext());
        this.titleView.setText(Settings2.localize("PurchaseView:FullVersionGivesYou", "FULL VERSION\nGIVES YOU"));
        this.titleView.setTextColor(Color.WHITE);
        this.titleView.setTypeface(CustomFont.AVENIR_HEAVY.typeface);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size returned by ptToPx is applied as raw
        // pixels.
        this.titleView.setTextSize(0, Settings2.ptToPx(14));
        this.titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        this.titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        // A multiplier of 0.8 packs the two-line title tighter than the normal line height.
        this.titleView.setLineSpacing(0, 0.8F);
        this.titleView.setFocusable(false);
        addView(this.titleView);
        this.pagerAdapter = new ViewListAdapter();
        this.pager = new ClippedViewPager(getContext());
        this.pager.setAdapter(this.pagerAdapter);
        addView(this.pager);
        String localizedLabel = Settings2.localizeUpper("PurchaseView:ButtonText", "UPGRADE");
        String buttonLabel = localizedLabel + "";
        int buttonHeight = Settings2.dpToPxWidth(40);
        RoundedButton button = new RoundedButton();
        Typeface buttonTypeface = CustomFont.AVENIR_MEDIUM.typeface;
        int buttonFontSize = Settings2.ptToPx(16);
        button.defaultHeight = buttonHeight;
        int cornerRadius = Settings2.dpToPxWidth(3);
        // RoundRectShape takes eight radii, an x and y value for each corner, so filling all eight
        // gives four equal corners.
        float[] radii = new float[8];
        Arrays.fill(radii, cornerRadius);
        int borderWidth = Settings2.dpToPxWidth(1);
        ColorPalette white = ColorPalette.WHITE;
        RoundedBorderDrawable border = new RoundedBorderDrawable(cornerRadius, borderWidth, white.color);
        // With no inset rectangle or inner radii, the shape is a solid rounded rectangle; it is
        // filled bright green and passed to ButtonView after the white border drawable.
        ShapeDrawable pressedBackground = new ShapeDrawable(new RoundRectShape(radii, null, null));
        pressedBackground.getPaint().setColor(ColorPalette.BRIGHT_GREEN.color);
        button.labelButton = new ButtonView(buttonLabel, buttonTypeface, buttonFontSize, white.color, -1, border, pressedBackground);
        // The label reports to its RoundedButton, and the RoundedButton is given this view as its
        // delegate a few steps later.
        button.labelButton.setDelegate(button);
        button.addView(button.labelButton);
        button.labelButton.setPadding(
                Settings2.dpToPxWidth(30), Settings2.dpToPxWidth(5),
                Settings2.dpToPxWidth(30), Settings2.dpToPxWidth(5));
        this.upgradeButton = button;
        button.setDelegate(this);
        addView(this.upgradeButton);
        String card1Item1 = Settings2.localize("PurchaseView:UnlimitedElements", "Unlimited amount of elements");
        String card2Item1 = Settings2.localize("Settings:PasscodeGroupTitle", "Passcode");
        String card2Item2 = Settings2.localize("Choice.Search", "Search");
        String card2Item3 = Settings2.localize("PurchaseView:ExportOptions", "Image, Text and OPML export");
        PremiumFeatureCard card1 = new PremiumFeatureCard(R.drawable.purchase_1, new String[]{card1Item1}, footNote);
        // Inserting at views.size() appends, so the page order is card1 then card2, and
        // notifyDataSetChanged must follow before the pager sees the new pages.
        this.pagerAdapter.views.add(this.pagerAdapter.views.size(), card1);
        PremiumFeatureCard card2 = new PremiumFeatureCard(R.drawable.purchase_2, new String[]{card2Item1, card2Item2, card2Item3}, null);
        this.pagerAdapter.views.add(this.pagerAdapter.views.size(), card2);
        this.pagerAdapter.notifyDataSetChanged();
        this.pageIndicator = new CirclePageIndicator(getContext());
        this.pageIndicator.setPadding(
                Settings2.dpToPxWidth(20),
                Settings2.dpToPxWidth(5), Settings2.dpToPxWidth(20), Settings2.dpToPxWidth(5));
        CirclePageIndicator circlePageIndicator = this.pageIndicator;
        // The indicator is bound to the pager before it is set to the first page. The change
        // listener attached after it only writes scroll and selection events to the log buffer.
        circlePageIndicator.setViewPager(this.pager);
        circlePageIndicator.setCurrentItem(0);
        this.pageIndicator.setRadius(Settings2.dpToPxWidth(3));
        this.pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetInPixels) {
                Logger2.buffer.log("PremiumView", ">>onPageScrolled:" + position + " offset:" + offset + " offsetInPixels:" + offsetInPixels);
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {
                Logger2.buffer.log("PremiumView", ">>onPageScrollStateChanged:" + scrollState);
            }

            @Override
            public void onPageSelected(int position) {
                Logger2.buffer.log("PremiumView", ">>onPageSelected:" + position);
            }
        });
        addView(this.pageIndicator);
    }

    /**
     * Computes the pager's rectangle from this view's measured size, so it is valid only after
     * setMeasuredDimension. The height is idealBottomY, capped at 353 width-scaled dp. The width
     * is that height less 110 units, clipped to the view width and centred. For example, if
     * dpToPxWidth(n) returned n, a 400-wide, 600-tall view gives bottomY 600 - 148 = 452,
     * idealBottomY 353, contentWidth min(400, 243) = 243, top 80, bottom 433, left 78 and right
     * 322.
     */
    private Rect getPageViewContentBounds() {
        Rect rect = new Rect();
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int topY = Settings2.dpToPxWidth(55);
        int promotedTopY = Settings2.dpToPxWidth(80);
        int bottomGap = Settings2.dpToPxWidth(93) + topY;
        int bottomY = height - bottomGap;
        int maxBottomY = Settings2.dpToPxWidth(353);
        int idealBottomY = Math.min(maxBottomY, bottomY);
        // On a short view idealBottomY can fall below 110 units or below zero, which makes
        // contentWidth negative and left greater than right.
        int contentWidth = Math.min(width, idealBottomY - Settings2.dpToPxWidth(110));
        rect.top = Math.max(topY, Math.min(height - idealBottomY - bottomGap, promotedTopY));
        // The computed top is replaced by the fixed top offset.
        rect.top = promotedTopY;
        rect.bottom = promotedTopY + idealBottomY;
        int leftMargin = (width - contentWidth) / 2;
        rect.left = leftMargin;
        rect.right = width - leftMargin;
        return rect;
    }

    /**
     * Disables the upgrade button before calling onUpgrade, and nothing in this class enables it
     * again.
     */
    @Override
    public void onPressed(RoundedButton button) {
        Logger2.buffer.log("PremiumView", ">>buttonPressed (now starting purchase)");
        button.setEnabled(false);
        this.listenerRef.get().onUpgrade();
    }

    /**
     * Disables the close button before calling onClose, and nothing in this class enables it
     * again.
     */
    @Override
    public void buttonPressed(CustomButton button) {
        Logger2.buffer.log("PremiumView", ">>buttonPressed (now closing premium view)");
        button.setEnabled(false);
        this.listenerRef.get().onClose();
    }

    /**
     * Mode 0 is MeasureSpec.UNSPECIFIED, which gets a default of 1000 pixels in that dimension;
     * for any other mode the spec size is taken as is.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) != 0 ? MeasureSpec.getSize(widthMeasureSpec) : 1000;
        int height = MeasureSpec.getMode(heightMeasureSpec) != 0 ? MeasureSpec.getSize(heightMeasureSpec) : 1000;
        setMeasuredDimension(width, height);

        // Layout is skipped when the width is 2 or less. The content bounds read the measured
        // size, so setMeasuredDimension has to come first.
        if (width > 2) {
            measureChild(this.backgroundView, width, height);
            setChildPosition(this.backgroundView, 0, 0);

            Rect contentBounds = getPageViewContentBounds();
            measureChild(this.pager, contentBounds.width(), contentBounds.height());
            setChildPosition(this.pager, contentBounds.left, contentBounds.top);

            measureChild(this.titleView, -width, -height);
            int titleGap = Settings2.dpToPxWidth(10);
            // The title's bottom edge sits 10 units above the pager's top, centred horizontally.
            setMiddleBottomPosition(this.titleView, width / 2, contentBounds.top - titleGap);

            measureChild(this.pageIndicator, -width, -height);
            int indicatorX = width / 2;
            // The indicator's bottom is 8 units above the pager's bottom, so the dots sit over the
            // lower edge of the current card.
            int indicatorY = contentBounds.bottom - Settings2.dpToPxWidth(8);
            setMiddleBottomPosition(this.pageIndicator, indicatorX, indicatorY);
            // The dot colours are set again on every measure pass that gets this far.
            this.pageIndicator.setFillColor(ColorPalette.BRIGHT_GREEN.color);
            this.pageIndicator.setPageColor(Color.argb(0xFF, 198, 204, 216));

            measureChild(this.upgradeButton, -width, -height);
            int upgradeX = width / 2;
            // The upgrade button's top is centred 18 units below the pager's bottom.
            int upgradeY = contentBounds.bottom + Settings2.dpToPxWidth(18);
            setMiddleTopPosition(this.upgradeButton, upgradeX, upgradeY);

            measureChild(this.closeButton, -width, -height);
            // The close button's top-right corner is inset 5 units from the view's top-right
            // corner.
            int closeX = width - Settings2.dpToPxWidth(5);
            int closeY = Settings2.dpToPxWidth(5);
            setTopRightPosition(this.closeButton, closeX, closeY);
        }
    }

    /**
     * ViewPager that clips its drawing to a rounded rectangle, with 2-unit corners, over the
     * canvas's current clip bounds before drawing as usual.
     */
    public class ClippedViewPager extends ViewPager {
        public ClippedViewPager(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            Path clipPath = new Path();
            int corner = Settings2.dpToPxWidth(2);
            RectF rect = new RectF(canvas.getClipBounds());
            float radius = corner;
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
        }
    }

    /**
     * A single carousel page: an image at full card width, then one bullet line per string, then
     * an optional footnote.
     */
    public class PremiumFeatureCard extends CompositeView {
        public int imageResId;
        public ImageView imageView;
        public ArrayList<LetterSpacingTextView> bulletViews;
        public LetterSpacingTextView footnoteView;

        /**
         * An empty bullets array gives a card with no bullet lines. A null footnote leaves
         * footnoteView null, which onMeasure checks.
         */
        public PremiumFeatureCard(int imageResId, String[] bullets, String footnote) {
            super(Settings2.context);
            CustomFont customFont = CustomFont.AVENIR_BOOK;
            this.imageResId = imageResId;
            setBackgroundColor(ColorPalette.WHITE.color);
            this.imageView = new ImageView(getContext());
            this.imageView.setImageResource(imageResId);
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(this.imageView);

            this.bulletViews = new ArrayList<>();
            for (String bullet : bullets) {
                LetterSpacingTextView tvBullet = new LetterSpacingTextView(getContext());
                tvBullet.setFocusable(false);
                tvBullet.setTextColor(Color.BLACK);
                tvBullet.setTypeface(customFont.typeface);
                tvBullet.setTextSize(0, Settings2.ptToPx(10));
                tvBullet.setCustomLetterSpacing(-3.0F);
                // The bullet glyph and its spaces are part of the text itself, so each line's
                // indent comes from these characters.
                tvBullet.setText("•    " + bullet);
                addView(tvBullet);
                this.bulletViews.add(tvBullet);
            }

            if (footnote != null) {
                this.footnoteView = new LetterSpacingTextView(getContext());
                this.footnoteView.setText(footnote);
                this.footnoteView.setFocusable(false);
                this.footnoteView.setTextColor(Color.RED);
                this.footnoteView.setGravity(Gravity.CENTER_HORIZONTAL);
                this.footnoteView.setTypeface(customFont.typeface);
                this.footnoteView.setTextSize(0, Settings2.ptToPx(8.0F));
                this.footnoteView.setCustomLetterSpacing(-0.5F);
                this.footnoteView.setLineSpacing(0, 1.25F);
                addView(this.footnoteView);
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getMode(widthMeasureSpec) != 0 ? MeasureSpec.getSize(widthMeasureSpec) : 1000;
            int height = MeasureSpec.getMode(heightMeasureSpec) != 0 ? MeasureSpec.getSize(heightMeasureSpec) : 1000;
            int oldWidth = PremiumView.this.getMeasuredWidth();
            int oldHeight = PremiumView.this.getMeasuredHeight();
            if (width < 2) {
                width = PremiumView.this.getMeasuredWidth();
            }

            if (height < 2) {
                height = PremiumView.this.getMeasuredHeight();
            }

            // Decode the image again, downsampled to the new width.
            if (oldWidth != width) {
                // oldWidth is the enclosing PremiumView's width, not the card's previous width, so
                // the image is decoded again whenever the card width differs from the outer
                // view's.
                Resources res = Settings2.context.getResources();
                int resId = this.imageResId;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the bitmap's bounds into options, so a sample size
                // can be chosen without loading pixels; the second decode then loads the
                // downsampled bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(res, resId, options);
                // The width is used as both target dimensions, which matches the square the image
                // view is measured into below.
                options.inSampleSize = ViewCompatHelpers.calculateInSampleSize(options, width, width);
                options.inJustDecodeBounds = false;
                Bitmap bmp = BitmapFactory.decodeResource(res, resId, options);
                this.imageView.setImageBitmap(bmp);
            }

            setMeasuredDimension(width, height);
            int imageMargin = Settings2.dpToPxWidth(18);
            int betweenSpacing = Settings2.dpToPxWidth(10);
            int bottomSpacing = Settings2.dpToPxWidth(10);

            int cardX = width / 2;
            int cardY = 0;
            // The image is measured into a width-by-width square and its top is centred at the
            // card's top edge.
            measureChild(this.imageView, width, width);
            setMiddleTopPosition(this.imageView, cardX, cardY);
            cardY = getChildBottom(this.imageView) + imageMargin;

            int minTextMargin = Math.max(Settings2.dpToPxWidth(10), Math.min(width - Settings2.dpToPxWidth(220), Settings2.dpToPxWidth(36)));
            // Bullets and footnote share a fixed left margin of 36 units.
            cardX = Settings2.dpToPxWidth(36);
            ArrayList<LetterSpacingTextView> textViews = this.bulletViews;
            for (LetterSpacingTextView lstv : textViews) {
                // Each bullet is offered the width to the right of the margin and is stacked 10
                // units below the one before it.
                measureChild(lstv, -(width - cardX), 0);
                setChildPosition(lstv, cardX, cardY);
                cardY = getChildBottom(lstv) + betweenSpacing;
            }

            // Removes the gap added after the last bullet, so cardY becomes that bullet's bottom.
            // With no bullets it ends 8 units below the image (18 minus 10).
            cardY -= betweenSpacing;

            if (this.footnoteView != null) {
                // The footnote is offered the card width less the margin on both sides, and is
                // centred 10 units below the last bullet.
                measureChild(this.footnoteView, -(width - cardX - cardX), 0);
                cardY += bottomSpacing;
                setMiddleTopPosition(this.footnoteView, width / 2, cardY);
            }
        }
    }

    public interface PremiumViewListener {
        void onUpgrade();
        void onClose();
    }
}
