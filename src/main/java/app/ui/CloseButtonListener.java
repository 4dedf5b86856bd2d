/*
 * On any button press, opens search in the solar menu's host, which must be a
 * SolarSystemViewFragment or the cast throws ClassCastException.
 */
package app.ui;

import com.brirolia.mindly.highlights.CustomButton;

public class CloseButtonListener implements ButtonPressListener {
    public final SolarMenuController solarMenu;

    public CloseButtonListener(SolarMenuController solarMenu) {
        this.solarMenu = solarMenu;
    }

    @Override
    public void buttonPressed(CustomButton button) {
        ((SolarSystemViewFragment) (solarMenu.solarView)).openSearch();
    }
}
