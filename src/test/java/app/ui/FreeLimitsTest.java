package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import app.events.StartupTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeLimitsTest {
    @After
    public void backToFree() {
        Settings2.trialState = 0;
    }

    @Test
    public void fourthDocumentAnd101stElementNeedTheFullVersion() {
        Application app = RuntimeEnvironment.getApplication();
        Settings2.initialize(app);
        assertTrue(Settings2.isBelowSmallLimit(2));
        assertFalse(Settings2.isBelowSmallLimit(3));
        assertTrue(Settings2.isWithinFreeLimit(100));
        assertFalse(Settings2.isWithinFreeLimit(101));

        // What a purchase that passed the signature check runs.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        StartupTracker.initialize(app);

        assertTrue(Settings2.isBelowSmallLimit(3));
        assertTrue(Settings2.isWithinFreeLimit(101));
    }
}
