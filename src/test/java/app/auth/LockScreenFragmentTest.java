package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;

import app.ui.Settings2;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockScreenFragmentTest {

    /** Shows the lock screen as MainActivity.onResume does, and closes it as MainActivity does. */
    public static class Host extends Activity implements LockScreenFragment.LockScreenHost {
        Fragment closed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            Settings2.initialize(getApplicationContext());
            super.onCreate(savedInstanceState);
            getFragmentManager().beginTransaction().add(android.R.id.content, new LockScreenFragment(), "LockScreenFragment").commitNow();
        }

        @Override
        public void closeFragment(Fragment fragment) {
            closed = fragment;
        }
    }

    static void enter(PasscodePadView pad, String digits, long waitMillis) {
        for (char c : digits.toCharArray()) pad.onButtonPressed(pad.numberButtons.get((c - '0' + 9) % 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMillis));
    }

    @Test
    public void wrongCodeRefusedRightCodeUnlocks() {
        Settings2.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        Settings2.savePasscode("2468");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PasscodePadView pad = ((LockScreenFragment) host.getFragmentManager().findFragmentByTag("LockScreenFragment")).passcodePad;

        enter(pad, "1111", 200);
        assertNull(host.closed);
        assertEquals("First attempt failed", pad.currentField().errorLabel.getText().toString());

        Settings2.ready = true;
        enter(pad, "2468", 200);
        assertTrue(host.closed instanceof LockScreenFragment);
        assertFalse(Settings2.ready);
    }

    @Test
    public void manyWrongCodesMakeItWait() {
        Settings2.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        Settings2.savePasscode("2468");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PasscodePadView pad = ((LockScreenFragment) host.getFragmentManager().findFragmentByTag("LockScreenFragment")).passcodePad;

        for (int i = 0; i < 5; i++) enter(pad, "1111", 200);
        enter(pad, "1111", 200);
        // the sixth try is checked only after 15 s; until then the pad takes no digits
        assertFalse(pad.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(pad.isEnabled());
        assertNull(host.closed);
    }
}
