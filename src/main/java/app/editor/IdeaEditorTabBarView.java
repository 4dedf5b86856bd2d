/*
 * Builds a fixed-height bar with three toggle tabs (text, color, icon) and an accept button, laid
 * out as four equal slots across the width. A tab press makes that tab the only toggled one and
 * reports its index to the delegate. An accept press disables the button and asks the delegate to
 * close. The delegate is held weakly and dereferenced in both handlers, so setDelegate must be
 * called before any press. Tablets get a tiled bitmap background, a white accept icon and
 * different tab colors, while phones get a gray background.
 */
package app.editor;

import app.animation.ButtonView;
import app.common.ColorPalette;
import app.common.Logger2;
import app.ui.Settings2;
import app.ui.ButtonPressListener;
import app.ui.SvgIcon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.brirolia.mindly.base.CompositeView;
import com.brirolia.mindly.highlights.CustomButton;
import com.brirolia.mindly.huawei.R;
import com.brirolia.mindly.util.CustomFont;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class IdeaEditorTabBarView extends CompositeView implements ButtonView.ButtonListener, ButtonPressListener {
    // Members
    public CustomButton acceptButton;
    public ArrayList<ButtonView> tabs;
    public int selectedIndex;
    public WeakReference<IdeaEditorTabBarDelegate> delegate;
    /**
     * 61 dp scaled to pixels; onMeasure uses it for the bar's height and to center children
     * vertically.
     */
    public final int tabBarHeight = Settings2.dpToPxScaled(61.0f);

    // This interface should be implemented from whatever controller we have, to react to the tab changes
    public interface IdeaEditorTabBarDelegate {
        public void onTabSelected(int p);
        public void onCloseRequested();
    }

    public IdeaEditorTabBarView() {
        super(Settings2.context);
        tabs = new ArrayList<ButtonView>();

        if(Settings2.isTablet()) {
            if(Settings2.isTablet()) {
                Resources resources = Settings2.context.getResources();
                // The bitmap is tiled in both directions so it fills any bar size.
                Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.tabbar_bg);
                BitmapDrawable shadowMap = new BitmapDrawable(resources, bitmap);
                shadowMap.setTileModeX(Shader.TileMode.REPEAT);
                shadowMap.setTileModeY(Shader.TileMode.REPEAT);
                setBackground(shadowMap);
            }
        } else {
            setBackgroundColor(ColorPalette.GRAY_93.color);
        }

        // Tab titles
        String[] titles = new String[]{
            Settings2.localize("IdeaEditorTab.Text", "text"),
            Settings2.localize("IdeaEditorTab.Color", "color"),
            Settings2.localize("IdeaEditorTab.Icon", "icon")
        };

        // Create tab subviews
        addTab(0, titles[0]);
        // Tabs are added in index order because addTab inserts at position i, which must not
        // exceed the current list size.
        addTab(1, titles[1]);
        addTab(2, titles[2]);

        // This runs only after all three tabs exist, since setCurrentSelection reads indices 0 to
        // 2.
        setCurrentSelection(0);

        // Accept button
        if(Settings2.isTablet()) {
            acceptButton = CustomButton.createButton(SvgIcon.ACCEPT_ICON_WHITE, SvgIcon.ACCEPT_ICON_ACTIVE);
        } else {
            acceptButton = CustomButton.createButton(SvgIcon.ACCEPT_ICON, SvgIcon.ACCEPT_ICON_ACTIVE);
        }
        addView(acceptButton);
        acceptButton.setDelegate(this);
    }

    public final ButtonView addTab( int i, String text) {
        CustomFont avenirheavy = CustomFont.AVENIR_HEAVY;
        int fontSize = Settings2.ptToPx(11.0f);
        // The title is uppercased with the device's default locale.
        text = text.toUpperCase(Locale.getDefault());
        ButtonView tab = Settings2.isTablet() ?
                new ButtonView(text, avenirheavy.typeface, fontSize, -1, ColorPalette.GRAY_58.color, 0, -1):
                new ButtonView(text, avenirheavy.typeface, fontSize, ColorPalette.GRAY_58.color, -1, 0, ColorPalette.BRIGHT_GREEN.color);
        tab.setButtonType(CustomButton.ButtonType.FAST_TOGGLE);
        addView(tab);
        tabs.add(i, tab);
        tab.setDelegate(this);
        return tab;
    }

    @Override
    public void buttonPressed(CustomButton btn) {
        Logger2.buffer.write("IdeaEditorTabBarView", ">>buttonPressed in Callback");
        if(btn == acceptButton) {
            // Disabling the accept button keeps further taps from sending repeated close requests.
            acceptButton.setEnabled(false);
            delegate.get().onCloseRequested();
        }
    }

    @Override
    public void onButtonPressed(ButtonView view) {
        Logger2.buffer.write("IdeaEditorTabBarView", ">>buttonPressed in Callback");
        // Only tab buttons register this class as their ButtonView delegate, so the index found is
        // 0, 1 or 2.
        int index = tabs.indexOf(view);
        setCurrentSelection(index);
        delegate.get().onTabSelected(index);
    }

    public int getCurrentSelection() {
        return selectedIndex;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
            width = MeasureSpec.getSize(widthMeasureSpec);
        else
            width = 1000;


        // Height ignores the height spec and always uses the fixed bar height.
        int height = tabBarHeight;

        // Tabs
        int numTabs = 3;
        // One extra slot is reserved for the accept button: a width of 1000 gives slots of 250,
        // tab centers at 125, 375 and 625, and the accept button centered at 875.
        int itemMeasuredWidth = width / (numTabs+1);
        for(int i = 0; i < numTabs; i++) {
            ButtonView tab = tabs.get(i);
            measureChild(tab, itemMeasuredWidth, tabBarHeight);
            setChildCenter(tab, i * itemMeasuredWidth+itemMeasuredWidth/2, tabBarHeight/2);
        }

        // Accept button
        measureChild(acceptButton, -itemMeasuredWidth, -tabBarHeight);
        setChildCenter(acceptButton, width-itemMeasuredWidth/2, tabBarHeight/2);
        setMeasuredDimension(width, height);
    }

    public void setCurrentSelection(int index) {
        selectedIndex = index;
        for(int i = 0; i < 3; i++) {
            ButtonView tab = tabs.get(i);
            // Exactly one tab ends up toggled, and the others are untoggled.
            boolean toggle = selectedIndex == i;
            tab.button.setToggled(toggle);
        }
    }

    public void setDelegate(IdeaEditorTabBarDelegate delegate) {
        Logger2.buffer.write("IdeaEditorTabBarView", ">>setDelegate in IdeaEditorTabBarView");
        // Stored weakly so the bar does not keep the controller alive.
        this.delegate = new WeakReference<>(delegate);
    }
}
