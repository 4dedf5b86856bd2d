/*
 * Builds one tile of the idea grid: a thumbnail view with a dock marker to its left that is shown
 * only in docking mode. The tile ignores the parent's size limits and uses fixed sizes chosen by
 * device class and orientation. setIdeaProxy only binds the summary to the thumbnail.
 */
package app.ui;

import com.brirolia.mindly.base.IdeaListViewItem;
import com.brirolia.mindly.base.IdeaView;
import com.brirolia.mindly.base.SmallDockView;

import app.animation.ToolbarSize;
import app.persistence.DocumentSummary;

import static app.ui.Settings2.dpToPxScaled;
import static app.ui.Settings2.isBigPhone;
import static app.ui.Settings2.isLandscape;
import static app.ui.Settings2.isTablet;

public class IdeaTileView extends IdeaListViewItem {

    public DocumentSummary idea;
    public SmallDockView dockView;
    public IdeaView ideaView;
    public boolean docking;

    public IdeaTileView() {
        super(Settings2.context);
        dockView = new SmallDockView();
        addView(dockView);
        setHidden(dockView, true);
        ideaView = new IdeaView(Settings2.isTablet() ? ToolbarSize.HOME_TABLET :
                (Settings2.isLandscape() ?
                        ToolbarSize.HOME_PHONE_LAND : ToolbarSize.HOME_PHONE_VERT));
        addView(ideaView);
    }

    /**
     * Big phones are checked first: 100 dp scaled by 100/85, e.g. 100 px becomes 117. Tablets get
     * 180 dp and other phones 100 dp.
     */
    public static int getItemHeight() {
        if (isBigPhone())
            return 100 * dpToPxScaled(100) / 85;
        if (isTablet())
            return dpToPxScaled(180);
        return dpToPxScaled(100);
    }

    /**
     * Tablets get 180 dp in landscape and 167 dp in portrait; other phones get 100 dp.
     */
    public static int getItemWidth() {
        if (isBigPhone())
            return 100 * dpToPxScaled(100) / 85;
        return dpToPxScaled((isTablet() ?
                (isLandscape() ? 180 : 167) : 100));
    }

    @Override
    public DocumentSummary getIdeaProxy() {
        return idea;
    }

    @Override
    public IdeaView getIdeaView() {
        return ideaView;
    }

    @Override
    public SmallDockView getDockView() {
        return dockView;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int THUMB_WIDTH = getItemWidth();
        int width = THUMB_WIDTH + dpToPxScaled(30);
        int height = IdeaTileView.getItemHeight();

        measureChild(ideaView, -width, 0);
        measureChild(dockView, -width, 0);

        // The thumbnail is centered using half the tile width and half its height; the dock marker
        // uses 15 dp and half the height.
        setChildCenter(ideaView, width / 2, height / 2);
        setChildCenter(dockView, dpToPxScaled(15), height / 2);

        setMeasuredDimension(width, height);
    }

    @Override
    public void setDockingMode(boolean enable) {
        if (docking == enable)
            return;
        docking = enable;
        setHidden(dockView, !docking);
        requestLayout();
    }

    @Override
    public void setIdeaProxy(DocumentSummary idea) {
        this.idea = idea;
        ideaView.bindModel(this.idea);
    }
}
