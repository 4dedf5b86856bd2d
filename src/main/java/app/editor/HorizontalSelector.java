/*
 * Row of pill-shaped toggle buttons that acts as a single-choice selector and reports choices to a
 * weakly held SelectionListener. addButton appends buttons and clearButtons removes them, and
 * selectedIndex records which button is toggled. onMeasure fixes the height at 27dp and spreads
 * the buttons across the full width so that neighbors overlap. saveInstanceState and
 * restoreInstanceState carry selectedIndex; restoring must follow adding the buttons, because the
 * index is clamped to the current count.
 */
package app.editor;

import app.animation.ButtonView;
import app.common.ColorPalette;
import app.common.Logger2;
import app.ui.Settings2;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.highlights.CustomButton;
import com.brirolia.mindly.util.CustomFont;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class HorizontalSelector extends CompositeView implements ButtonView.ButtonListener {

    private static final String LOG_SOURCE_NAME = "HorizontalSelector";

    /**
     * List position is the index reported to the listener. Each new view is inserted at child
     * index 0, so it is drawn beneath the buttons added before it.
     */
    public ArrayList<ButtonView> buttons = new ArrayList<ButtonView>();

    public int selectedIndex;
    public WeakReference<SelectionListener> delegate;

    public interface SelectionListener{
        abstract public void onSelection(HorizontalSelector obj, int idx);
    }

    public HorizontalSelector() {
        super(Settings2.context);
    }

    public void addButton(String buttonText){
        buttonText = buttonText.toUpperCase(Locale.getDefault());
        int radius = Settings2.dpToPxScaled(13);
        // RoundRectShape takes an x and y radius for each of the four corners, hence eight values.
        float[] outerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable shape = new ShapeDrawable(rr);
        shape.getPaint().setColor(ColorPalette.GRAY_93.color);
        // Separate drawable for the toggled state, in green; the untoggled state uses the gray one
        // above.
        ShapeDrawable shapeOn = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        shapeOn.getPaint().setColor(ColorPalette.BRIGHT_GREEN.color);

        CustomFont format = CustomFont.AVENIR_HEAVY;
        ButtonView b = new ButtonView(buttonText, format.typeface, Settings2.ptToPx(8), ColorPalette.GRAY_58.color, 0xFFFFFFFF, shape, shapeOn);
        b.setButtonType(CustomButton.ButtonType.FAST_TOGGLE);
        b.setDelegate(this);

        buttons.add(b);
        addView(b, 0);

        // The first button added is selected automatically, so a fresh row starts at index 0.
        if(buttons.size() == 1){
            selectButton(0);
        }
    }

    /**
     * Width is (width + 24dp * (count-1)) / count, rounded down to an even number so bw/2 is
     * exact. For example, width 600, three buttons and 24dp = 48 px give 696/3 = 232. count must
     * be above zero.
     */
    public int getButtonWidth(){
        int count = getButtonCount();
        int buttonSpacing = (count > 0) ? Settings2.dpToPxScaled((24*(count-1))) : 0;
        int retVal = (getMeasuredWidth()+buttonSpacing)/count;
        return retVal - (retVal%2);
    }

    public int getButtonCount(){
        return buttons.size();
    }

    /**
     * Only the views are removed; no listener call is made.
     */
    public void clearButtons(){
        while(!buttons.isEmpty()){
            ButtonView b = buttons.remove(0);
            b.removeFromSuperview();
        }
        selectedIndex = 0;
    }

    /**
     * Toggles only the button at idx and brings it to the front so it draws over its overlapping
     * neighbors. The listener is not called.
     */
    public void selectButton(int idx){
        selectedIndex = idx;
        for(int i = 0; i < buttons.size(); ++i){
            boolean toggled = (selectedIndex == i);

            ButtonView b = buttons.get(i);
            b.button.setToggled(toggled);

            if(toggled){
                bringChildToFront(b);
            }
        }
    }

    public void restoreInstanceState(Bundle state){
        if(state != null){
            selectedIndex = state.getInt("mCurrentElement", selectedIndex);
            // Clamped to the current buttons; with no buttons, max(0, min(idx, -1)) gives 0.
            selectedIndex = Math.max(0, Math.min(selectedIndex, getButtonCount()-1));
            selectButton(selectedIndex);
        }
    }

    public Bundle saveInstanceState(){
        Bundle state = new Bundle();
        state.putInt("mCurrentElement", selectedIndex);
        return state;
    }

    @Override
    public void onButtonPressed(ButtonView b) {
        Logger2.buffer.logLine(LOG_SOURCE_NAME, ">>buttonPressed in " + LOG_SOURCE_NAME);
        int idx = buttons.indexOf(b);
        if(buttons.size() == 1){
            delegate.get().onSelection(this, selectedIndex);
        }
        else{
            if(idx != selectedIndex){
                selectButton(idx);
                delegate.get().onSelection(this, selectedIndex);
            }
            else if(b.button.isDown() == false){
                b.button.setToggled(true);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 1000;	// arbitrary default
        if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED){
            w = MeasureSpec.getSize(widthMeasureSpec);
        }

        int h = 1000;	// arbitrary default
        if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED){
            h = MeasureSpec.getSize(heightMeasureSpec);
        }

        // Height is always 27dp, whatever the spec offers.
        h = Settings2.dpToPxScaled(27);
        this.setMeasuredDimension(w, h);

        for(int i = 0; i < buttons.size(); ++i){
            int bw = getButtonWidth();
            bw = getButtonWidth();
            int x = 0;
            // The first button starts at x=0. The rest are spaced so the last one ends at the
            // right edge: with 600 px and bw 232 the left edges are 0, 184 and 368, so neighbors
            // overlap by 48 px. A single button takes only the i == 0 path, so there is no
            // division by zero.
            if(i == 0){
                x = bw/2;
            }
            else{
                int spacing = (getMeasuredWidth()-bw)/(getButtonCount()-1);
                x = bw/2+i*spacing;
            }
            ButtonView b = buttons.get(i);
            measureChild(b, bw, h);
            setChildPosition(b, x-bw/2, 0);
        }
    }

    public void setDelegate(SelectionListener delegate) {
        this.delegate = new WeakReference<SelectionListener>(delegate);
    }
}
