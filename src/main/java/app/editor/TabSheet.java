package app.editor;

import app.animation.LoggingView;

import android.os.Bundle;

import app.ui.Settings2;

//
//  Base class for the pages shown in the editor's tabs.
//
public abstract class TabSheet extends LoggingView {


    public TabSheet() {
        super(Settings2.context);
    }

    public abstract void activateTab(ThemeSelection mAnimate, boolean createRequested, Bundle savedState);

    /**
     * May return null when the tab keeps nothing to persist, as TextTabSheet does.
     */
    public abstract Bundle saveState();

    public abstract void deactivateTab();


}
