/*
 * Pairs an Android key code with the KeyEvent it came from; both fields are final.
 */
package app.events;

import android.view.KeyEvent;

public class KeyPress {

    public final int keyCode;
    public final KeyEvent event;

    public KeyPress(final int keyCode, final KeyEvent event) {
        this.keyCode = keyCode;
        this.event = event;
    }
}
