/*
 * Shows either a checkbox or a lock icon, both centered at the same point, and acts as a toggle
 * only while unlocked. setLocked decides which child is visible and which button type applies.
 * onStateChanged switches both children to their highlighted look on DOWN and back on UP, and
 * onMeasure sizes the view to the space it is given.
 */
package app.sharing;

import app.animation.SwitchableBackgroundView;
import app.ui.SvgIcon;

import app.common.Logger2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.brirolia.mindly.highlights.CustomButton;

public class LockToggleView extends CustomButton {


    public SwitchableBackgroundView checkbox;
    public ImageView lockIcon;

    /**
     * Set only through setLocked, which keeps child visibility and button type in step with it.
     */
    public boolean locked;

    public LockToggleView() {
        super(null);

        setButtonType(ButtonType.SLOW_TOGGLE);

        {
            Drawable d = SvgIcon.CHECKBOX_ICON.getDrawable();
            Drawable dH = SvgIcon.CHECKBOX_ICON_ACTIVE.getDrawable();
            checkbox = new SwitchableBackgroundView(d, dH);
            addView(checkbox);
        }

        {
            lockIcon = new ImageView(getContext());
            lockIcon.setImageDrawable(SvgIcon.LOCK_ICON.getDrawable());
            addView(lockIcon);
        }

        // Starts unlocked, so the checkbox is shown and the lock icon hidden.
        setLocked(false);
    }

    @Override
    public void onStateChanged(State oldState, State newState) {
        Logger2.buffer.write("SharingItemView", ">>onStateChange: for tag=" + getTag());

        // Any other state leaves both drawables as they are.
        if(newState==State.UP) {
            checkbox.setHighlighted(false);
            lockIcon.setImageDrawable(SvgIcon.LOCK_ICON.getDrawable());

        } else if(newState==State.DOWN){
            checkbox.setHighlighted(true);
            lockIcon.setImageDrawable(SvgIcon.LOCK_ICON_ACTIVE.getDrawable());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        // When the parent sets no size limit, 1000 is used for that side instead.
        int w = View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED ?
                View.MeasureSpec.getSize(widthMeasureSpec)  : 1000;
        int h = View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED ?
                View.MeasureSpec.getSize(heightMeasureSpec)  : 1000;


        measureChild(checkbox, -w, -h);
        setChildCenter(checkbox, w/2, h/2);

        measureChild(lockIcon, -w, -h);
        setChildCenter(lockIcon, w/2, h/2);

        int neededW = w;
        int neededH = h;
        setMeasuredDimension(neededW, neededH);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;


        setButtonType(locked? ButtonType.NORMAL : ButtonType.SLOW_TOGGLE);
        // Locking clears any toggled state, so the item does not stay checked while locked.
        if(locked) setToggled(false);

        setHidden(lockIcon, !this.locked);
        setHidden(checkbox, this.locked);

        requestLayout();
    }

}
