/*
 * Button listener that, on any press, tells the main menu controller's host to dismiss, whichever
 * button was pressed.
 */
package app.ui;

import com.brirolia.mindly.highlights.CustomButton;

public class ButtonPressListener2 implements ButtonPressListener {
    public final MainMenuController controller;

    public ButtonPressListener2(MainMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void buttonPressed(CustomButton button) {
        this.controller.listener.onDismiss();
    }
}
