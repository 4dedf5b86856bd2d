/*
 * A single adder button view that forwards taps to a weakly held AdderListener and shrinks to 70%
 * scale while docked. Its size and the button's position depend on device type and orientation
 * from Settings2 and on the item sizes of IdeaListItemView or IdeaTileView, read again at every
 * measure.
 */
package app.ui;

import android.graphics.drawable.BitmapDrawable;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.highlights.CustomButton;

import app.animation.PlanetMasks;
import app.common.Logger2;

import java.lang.ref.WeakReference;

public class IdeaListHeaderItem extends CompositeView implements ButtonPressListener {
    public CustomButton adderButton;
    public boolean docked;
    public WeakReference<AdderListener> listenerRef;

    public IdeaListHeaderItem(AdderListener listener) {
        super(Settings2.context);
        // Only a weak reference is kept, so the caller must keep the listener alive for taps to
        // reach it.
        listenerRef = new WeakReference<>(listener);
        BitmapDrawable imageNormal = new BitmapDrawable(Settings2.context.getResources(),
                Settings2.isLandscape() ?
                        PlanetMasks.getLandMask() : PlanetMasks.getPortraitMask());
        // The same bitmap serves as both normal and highlighted image, chosen once from the
        // orientation at construction.
        adderButton = new CustomButton.IconButton(imageNormal, imageNormal, 0);
        adderButton.setDelegate(this);
        addView(adderButton);
        setDockingMode(false);
    }

    @Override
    public void buttonPressed(CustomButton button) {
        Logger2.Companion.logError("IdeaListHeaderItem", "BIG IDEA ADDER was tapped");
        AdderListener listener = listenerRef.get();
        listener.onAdderTapped();
    }

    public void setDockingMode(boolean docked) {
        this.docked = docked;
        adderButton.setScale(docked ? 0.7f : 1);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        adderButton.setEnabled(enabled);
    }

    @Override
    public void onMeasure(int parentWidthSpec, int parentHeightSpec) {
        Logger2.Companion.logError("IdeaListHeaderItem", "onMeasure: w" + MeasureSpec.toString(parentWidthSpec)
                + " h" + MeasureSpec.toString(parentHeightSpec));
        int parentWidth;
        int parentHeight;
        int roundnessDiameter = 0;
        // Only portrait phones take the first branch: width follows the width spec (1000 px when
        // unspecified), height is one list item's width, and the button sits one list item height
        // from the left. Otherwise the view is one tile in size with the button in its centre.
        boolean horizontalMode = !Settings2.isTablet() && !Settings2.isLandscape();
        if(horizontalMode) {
            parentWidth = IdeaListItemView.getItemWidth();
            parentHeight = (MeasureSpec.getMode(parentWidthSpec) != MeasureSpec.UNSPECIFIED)
                    ? MeasureSpec.getSize(parentWidthSpec)
                    : 1000;
            roundnessDiameter = IdeaListItemView.getItemHeight();
        }
        else {
            parentWidth = IdeaTileView.getItemHeight();
            parentHeight = IdeaTileView.getItemWidth();
            roundnessDiameter = parentHeight / 2;
        }
        measureChild(adderButton, -parentHeight, 0);
        setChildCenter(adderButton, roundnessDiameter, parentWidth / 2);
        // An exact height spec is only logged; the measured height still comes from the item sizes
        // above.
        if (MeasureSpec.getMode(parentHeightSpec) == MeasureSpec.EXACTLY) {
            Logger2.logWarning("IdeaListHeaderItem", "InvalidMeasureSpec heightMeasureSpec mode EXACTLY " + MeasureSpec.getSize(parentHeightSpec));
        }
        setMeasuredDimension(parentHeight, parentWidth);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public interface AdderListener {
        void onAdderTapped();
    }
}
