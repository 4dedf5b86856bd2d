/*
 * Shows a fixed-height green banner whose full area is a button labelled with the upgrade prompt,
 * with an arrow icon near its right end. A press records an analytics event and then notifies a
 * weakly held BannerListener, passing null as the result.
 */
package app.purchase;

import app.animation.ButtonView;
import app.common.ColorPalette;
import app.common.Logger2;
import app.ui.AnalyticsTracker;
import app.ui.Settings2;
import app.ui.SvgIcon;

import android.view.MotionEvent;
import android.widget.ImageView;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.util.CustomFont;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PurchaseBannerView extends CompositeView implements ButtonView.ButtonListener {
    public WeakReference<BannerListener> listenerRef;
    public ImageView arrowImage;
    public ButtonView bannerButton;

    public interface BannerListener {
        void onResult(String str);
    }

    public PurchaseBannerView(BannerListener listener) {
        super(Settings2.context);
        this.listenerRef = new WeakReference<>(listener);
        this.arrowImage = new ImageView(getContext());
        this.arrowImage.setImageDrawable(SvgIcon.UPGRADE_ARROW.getDrawable());
        addView(this.arrowImage);
        // In onMeasure this button gets the banner's full width and height at the origin, so it
        // spans the whole banner.
        this.bannerButton = new ButtonView(
                Settings2.localizeUpper("PurchaseBanner:Title", "UPGRADE TO FULL VERSION"),
                CustomFont.AVENIR_HEAVY.typeface, Settings2.ptToPx(12), -1, -1, 0, 0);
        this.bannerButton.setDelegate(this);
        addView(this.bannerButton);
        setBackgroundColor(ColorPalette.PURCHASE_GREEN.color);
    }

    @Override
    public void onButtonPressed(ButtonView button) {
        Logger2.buffer.log("PurchaseBannerView", ">>buttonPressed(mBannerButton) ");
        AnalyticsTracker tracker = Settings2.prefsHelper;
        Map<String, Object> properties = tracker.getCommonProperties();
        tracker.analytics.onEvent("purchase_banner_clicked", tracker.toEventProperties(properties));
        tracker.afterEvent();
        this.listenerRef.get().onResult(null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) != 0 ? MeasureSpec.getSize(widthMeasureSpec) : 1000;
        // The height ignores the height spec and is always 32 scaled dp, while an unspecified
        // width defaults to 1000 pixels.
        int height = Settings2.dpToPxScaled(32);
        measureChild(this.bannerButton, width, height);
        setChildPosition(this.bannerButton, 0, 0);
        measureChild(this.arrowImage, -width, -height);
        // The arrow's right edge sits 17 scaled units in from the banner's right edge, and it is
        // centred vertically.
        setMiddleRightPosition(this.arrowImage, width - Settings2.dpToPxScaled(17), height / 2);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent e) {
        // Returns true for every event, whatever its type.
        return true;
    }
}
