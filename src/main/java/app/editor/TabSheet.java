package app.editor;

import app.animation.LoggingView;

import android.os.Bundle;

import app.ui.AppGlobals;

//
//  Base class for the pages shown in the editor's tabs.
//
public abstract class TabSheet extends LoggingView {


    public TabSheet() {
        super(AppGlobals.context);
    }

    public abstract void activateTab(ThemeSelection mAnimate, boolean createRequested, Bundle savedState);

    /**
     * May return null when the tab keeps nothing to persist, as TextTabSheet does.
     */
    public abstract Bundle saveState();

    public abstract void deactivateTab();


}
