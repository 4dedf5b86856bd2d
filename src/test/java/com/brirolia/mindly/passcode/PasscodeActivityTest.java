/*
 * Drives PasscodeActivity through setting, changing and removing a passcode by pressing pad
 * buttons. The stored value is then read through Settings2 and compared with hashSettingKey of the
 * digits. Each flow asks for digits in one or more rounds. A repeat that does not match leaves
 * nothing stored and shows an error on the current field.
 */
package com.brirolia.mindly.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.auth.PasscodeFragment;
import app.auth.PasscodePadView;
import app.ui.Settings2;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PasscodeActivityTest {

    static Activity start(String action) {
        // The action extra selects which of the three flows runs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasscodeActivity.class).putExtra("action", action);
        return Robolectric.buildActivity(PasscodeActivity.class, intent).setup().get();
    }

    static PasscodePadView pad(Activity activity) {
        return ((PasscodeFragment) activity.getFragmentManager().findFragmentByTag("PasscodeFragment")).passcodePad;
    }

    /** Presses the digits' buttons (index k shows digit (k+1)%10) and waits for the check. */
    static void enter(PasscodePadView pad, String digits) {
        // For digit c the index is (c + 9) mod 10. "1" presses button 0, which shows digit 1; "0"
        // presses button 9, which shows (9+1)%10 = 0.
        for (char c : digits.toCharArray()) pad.onButtonPressed(pad.numberButtons.get((c - '0' + 9) % 10));
        // Advancing the main looper 200 ms lets the check after the last digit run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void setChangeAndRemove() {
        Activity activity = start("set_passcode");
        enter(pad(activity), "1234");
        // Setting asks for the new code twice; after the repeat it is stored and the activity
        // closes.
        enter(pad(activity), "1234");
        assertEquals(Settings2.hashSettingKey("1234"), Settings2.getPasscode());
        assertTrue(activity.isFinishing());

        activity = start("change_passcode");
        // Changing first asks for the current code, then for the new one twice.
        enter(pad(activity), "1234");
        enter(pad(activity), "5678");
        enter(pad(activity), "5678");
        assertEquals(Settings2.hashSettingKey("5678"), Settings2.getPasscode());

        activity = start("remove_passcode");
        // A wrong code leaves the stored one unchanged; only the right one clears it.
        enter(pad(activity), "1111");
        assertEquals(Settings2.hashSettingKey("5678"), Settings2.getPasscode());
        enter(pad(activity), "5678");
        assertNull(Settings2.getPasscode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void repeatMustMatch() {
        Activity activity = start("set_passcode");
        enter(pad(activity), "1234");
        enter(pad(activity), "4321");
        assertNull(Settings2.getPasscode());
        // The error appears on the field now shown, and nothing has been stored.
        assertEquals("Passcodes do not match", pad(activity).currentField().errorLabel.getText().toString());
    }
}
