/*
 * Builds a full-screen intro carousel from a background image, a title, a ViewPager of slides, a
 * circle page indicator and a button labelled SKIP until the last page and DONE on it. Pressing
 * the button disables it and calls the CloseListener's onClose. Layout is done by hand in
 * onMeasure: this view sizes itself first, then derives a content rectangle from its measured
 * size, and the title, the indicator and every IntroSlide place their parts around or inside that
 * rectangle. The constructor flag chooses the first slide, and a feedback slide always follows it.
 */
package app.intro;

import app.animation.ButtonView;
import app.animation.ViewListAdapter;
import app.common.ColorPalette;
import app.common.Logger2;
import app.ui.Settings2;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.brirolia.mindly.base.CirclePageIndicator;
import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.base.LetterSpacingTextView;
import com.brirolia.mindly.huawei.R;
import com.brirolia.mindly.util.CustomFont;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class IntroView extends CompositeView implements ButtonView.ButtonListener {


    /**
     * One page of the carousel: icon, title and body stacked top-down inside the outer view's
     * content rectangle, so every slide lines up with the title and indicator drawn outside the
     * pager.
     */
    public class IntroSlide extends CompositeView {
        public ImageView slideIcon;
        public LetterSpacingTextView slideTitle;
        public LetterSpacingTextView slideBody;

        public IntroSlide(int iconResId, String titleTxt, String bodyTxt) {
            super(Settings2.context);

            slideTitle = new LetterSpacingTextView(getContext());
            slideTitle.setText(titleTxt.toUpperCase(Locale.getDefault()));
            slideTitle.setFocusable(false);
            slideTitle.setTextColor(Color.WHITE);
            slideTitle.setTypeface(CustomFont.AVENIR_HEAVY.typeface);
            // Text sizes are multiplied by 1.5 on non-phone devices through scaleFactor.
            slideTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(14 * scaleFactor()));
            slideTitle.setCustomLetterSpacing(1.3f);
            addView(slideTitle);

            slideBody = new LetterSpacingTextView(getContext());
            slideBody.setText(bodyTxt);
            slideBody.setFocusable(false);
            slideBody.setTextColor(Color.WHITE);
            slideBody.setGravity(Gravity.CENTER_HORIZONTAL);
            slideBody.setTypeface(CustomFont.AVENIR_OBLIQUE.typeface);
            slideBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(14 * scaleFactor()));
            slideBody.setCustomLetterSpacing(-0.65f);
            addView(slideBody);

            slideIcon = new ImageView(getContext());
            slideIcon.setImageResource(iconResId);
            slideIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(slideIcon);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An UNSPECIFIED mode carries no usable size, so 1000 px is used instead.
            int width = 1000;
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            int height = 1000;
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                height = MeasureSpec.getSize(heightMeasureSpec);
            }

            // Fall back to the size of the enclosing intro view
            if (width < 2) {
                width = IntroView.this.getMeasuredWidth();
            }
            if (height < 2) {
                height = IntroView.this.getMeasuredHeight();
            }

            // The icon goes at the top of the rectangle, the title 14 dp below it and the body 10
            // dp below the title. Each step reads the previous child's bottom, so the order must
            // stay.
            int padding = Settings2.dpToPxScaled(14);
            int smallPadding = Settings2.dpToPxScaled(10);
            // Computed from the outer view's measured size, so it only holds once IntroView has
            // called setMeasuredDimension.
            Rect localPageBounds = getPageBounds(IntroView.this);
            int totalIconHeight = Settings2.dpToPxScaled(110);
            {
                // The icon is held to three quarters of the rectangle width and to its height
                // minus the 110 dp kept for the text; sizes are passed negated, as for every child
                // measured in this file.
                measureChild(slideIcon, -3 * localPageBounds.width() / 4, -(localPageBounds.height() - totalIconHeight));
                setMiddleTopPosition(slideIcon, localPageBounds.centerX(), localPageBounds.top);
            }
            {
                // Title and body are given the full rectangle width.
                measureChild(slideTitle, -localPageBounds.width(), 0);
                setMiddleTopPosition(slideTitle, localPageBounds.centerX(), getChildBottom(slideIcon) + padding);
            }
            {
                measureChild(slideBody, -localPageBounds.width(), 0);
                setMiddleTopPosition(slideBody, localPageBounds.centerX(), getChildBottom(slideTitle) + smallPadding);
            }
            // The slide takes the whole size it was offered, or the outer view's size when the
            // offer was under 2 px.
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Held weakly so this view does not keep its listener alive; onButtonPressed calls through it.
     */
    public WeakReference<CloseListener> listenerRef;
    public ImageView backgroundImage;
    public LetterSpacingTextView titleView;
    /**
     * Its views list is the slide list, filled by the constructor.
     */
    public ViewListAdapter adapter;
    public ViewPager pager;
    public CirclePageIndicator pageIndicator;
    public ButtonView nextButton;

    /**
     * Page the indicator selects when the view is created.
     */
    public static final int START_PAGE = 0;

    /**
     * With fromCorrectPrevious true the welcome slide comes first, otherwise the version-notes
     * slide does; the feedback slide is always appended last, so there are always exactly two
     * pages.
     */
    public IntroView(CloseListener listener, boolean fromCorrectPrevious) {
        super(Settings2.context);
        listenerRef = new WeakReference<>(listener);
        backgroundImage = new ImageView(getContext());
        backgroundImage.setImageResource(R.drawable.intro_slide_bg);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backgroundImage);
        float scale = scaleFactor();
        titleView = new LetterSpacingTextView(getContext());
        titleView.setText("What's new".toUpperCase(Locale.getDefault()));
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(CustomFont.AVENIR_HEAVY.typeface);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings2.ptToPx(16 * scale));
        titleView.setCustomLetterSpacing(1.3f);
        titleView.setFocusable(false);

        addView(titleView);

        this.adapter = new ViewListAdapter();
        pager = new ViewPager(getContext());
        pager.setAdapter(adapter);
        addView(pager);

        // The label starts empty; updateButton at the end of the constructor sets it.
        nextButton = new ButtonView("",
            CustomFont.AVENIR_BOOK.typeface,
            Settings2.ptToPx(11 * scale),
            Color.WHITE,
            ColorPalette.BRIGHT_GREEN.color,
            0,
            0);

        nextButton.setPadding(Settings2.dpToPxScaled(5),
            Settings2.dpToPxScaled(15),
            Settings2.dpToPxScaled(5),
            Settings2.dpToPxScaled(15));

        nextButton.setDelegate(this);
        addView(nextButton);

        pageIndicator = new CirclePageIndicator(getContext());
        pageIndicator.setPadding(Settings2.dpToPxScaled(20),
            Settings2.dpToPxScaled(5),
            Settings2.dpToPxScaled(20),
            Settings2.dpToPxScaled(5));
        // The indicator is bound to the pager, and page changes are received through the
        // indicator's listener rather than the pager's.
        pageIndicator.setViewPager(this.pager);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                Logger2.INSTANCE.logError("IntroView", ">>onPageSelected:" + i);
                // Keeps the button label in step with the newly selected page.
                updateButton();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger2.INSTANCE.logError("IntroView", ">>onPageScrolled:" + position + " offset:" + positionOffset + " offsetInPixels:" + positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger2.INSTANCE.logError("IntroView", ">>onPageScrollStateChanged:" + state);

            }
        });
        addView(pageIndicator);

        if (fromCorrectPrevious == true) {
            IntroSlide welcomeSlide = new IntroSlide(R.drawable.intro_welcome,
                "Mindly",
                "Mindly helps to organize your inner universe.");
            int size = adapter.views.size();
            // Inserting at index size appends, so slides keep the order in which they are created.
            adapter.views.add(size, welcomeSlide);
        }

        if (fromCorrectPrevious == true) {
            int trialState = Settings2.trialState;
        } else {
            IntroSlide versionSlide = new IntroSlide(com.brirolia.mindly.huawei.R.drawable.intro_v1_17_grid_switch,
                "In this version",
                "Possibility to switch between compact and extended layout. \n\nMinor improvements and bug fixes.");
            int size = adapter.views.size();
            adapter.views.add(size, versionSlide);
        }

        IntroSlide feedbackSlide = new IntroSlide(R.drawable.intro_feedback,
            "Feedback?",
            "We would be happy to receive any feedback. Just reach us at support@notes-app.example");
        int size = adapter.views.size();
        adapter.views.add(size, feedbackSlide);

        // Tells the pager the list changed once all slides are in place.
        adapter.notifyDataSetChanged();

        // Selects the first page, then sets its label: with two pages, page 0 shows SKIP.
        pageIndicator.setCurrentItem(START_PAGE);

        updateButton();
    }

    /**
     * Shows DONE on the last page and SKIP on any earlier one, using localized text with a fixed
     * English fallback. With two pages, item 0 gives 0 + 1 >= 2, which is false, so SKIP; item 1
     * gives 2 >= 2, so DONE.
     */
    public final void updateButton() {
        String label;
        if (pager.getCurrentItem() + 1 >= adapter.getCount()) {
            label = Settings2.localizeUpper("Choice.Done", "DONE");
        } else {
            label = Settings2.localizeUpper("Choice.Skip", "SKIP");
        }

        nextButton.button.label.setText(label);
        // The new text can change the button's width, so it is laid out again.
        nextButton.requestLayout();

    }

    /**
     * 1 on phones and 1.5 on any other device type; it scales text sizes and the side margins of
     * the content rectangle.
     */
    public final float scaleFactor() {
        return Settings2.deviceType == Settings2.DeviceType.PHONE ? 1 : 1.5f;
    }

    /**
     * Keeps 50 dp at the top and 36 dp at the bottom, and wants 226 dp of slide content plus 74 dp
     * for the indicator. Half of any spare height is added to the rectangle and a quarter goes
     * above it, leaving the last quarter below.
     */
    private Rect getPageViewContentBounds() {
        Rect result = new Rect();
        int topMinimum = Settings2.dpToPxScaled(50);
        int bottomMinimum = Settings2.dpToPxScaled(36);
        int availableSpace = getMeasuredHeight() - topMinimum - bottomMinimum;
        int slideContentHeight = Settings2.dpToPxScaled(226);
        int indicatorHeight = Settings2.dpToPxScaled(74);
        int contentHeight = slideContentHeight + indicatorHeight;
        int freeSpaceAroundContent = 0;
        // On a short screen there is no spare space, so the rectangle shrinks to availableSpace
        // and its top stays at 50 dp.
        if (availableSpace > contentHeight) {
            freeSpaceAroundContent = availableSpace - contentHeight;
        }
        // Example with the dp values above coming out as 100, 72, 452 and 148 px, a height of 1200
        // and a width of 1000: available is 1028, free is 428, height is min(1028, 814) = 814, top
        // is 207 and bottom is 1021.
        int boundsHeight = Math.min(availableSpace, contentHeight + freeSpaceAroundContent / 2);
        result.top = topMinimum + freeSpaceAroundContent / 4;
        result.bottom = result.top + boundsHeight;
        // Side margins are a tenth of the width, times 1.5 on non-phone devices, so a width of
        // 1000 gives left and right of 100 and 900 on a phone and 150 and 850 otherwise.
        int horizontalMargin = getMeasuredWidth() / 10;
        result.left = (int)(scaleFactor() * horizontalMargin);
        result.right = getMeasuredWidth() - result.left;

        return result;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // UNSPECIFIED modes fall back to 1000 px.
        int width = 1000;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = 1000;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        // Set before the pager is measured, because each slide computes its bounds from this
        // view's measured size through getPageBounds.
        setMeasuredDimension(width, height);

        // Children are only measured and placed once there is a real width.
        if (width > 2) {
            measureChild(backgroundImage, width, height);
            setChildPosition(backgroundImage, 0, 0);

            // Background and pager both cover the whole view; the slides position their own
            // content inside the page rectangle.
            measureChild(pager, width, height);
            setChildPosition(pager, 0, 0);

            Rect localPageBounds = getPageViewContentBounds();
            {
                measureChild(titleView, -width, -height);
                int padding = Settings2.dpToPxScaled(14);
                // The title's bottom edge sits 14 dp above the rectangle, centred horizontally.
                setMiddleBottomPosition(titleView, width / 2, localPageBounds.top - padding);
            }

            {
                measureChild(pageIndicator, -width, -height);
                // The indicator is centred in the band between the rectangle's bottom and the
                // view's bottom.
                setChildCenter(pageIndicator, width / 2, localPageBounds.bottom + (height - localPageBounds.bottom) / 2);
            }
            {
                measureChild(nextButton, -width, -height);

                // The button sits 8 dp to the right of the indicator on the same vertical centre,
                // so the indicator has to be placed first.
                setMiddleLeftPosition(nextButton, getChildRight(pageIndicator) + Settings2.dpToPxScaled(8), getChildCenterY(pageIndicator));

            }
        }
    }

    /**
     * Static entry that lets IntroSlide reach the outer view's private bounds computation.
     */
    public static Rect getPageBounds(IntroView introView) {
        return introView.getPageViewContentBounds();
    }

    @Override
    public void onButtonPressed(ButtonView button) {
        Logger2.INSTANCE.logError("IntroView", ">>buttonPressed (now closing intro view)");
        // Disabled first so that a second tap before the view closes cannot call onClose again.
        button.setEnabled(false);
        listenerRef.get().onClose();
    }

    /**
     * Receives the request to close the intro when its button is pressed.
     */
    public interface CloseListener {
        void onClose();
    }
}
