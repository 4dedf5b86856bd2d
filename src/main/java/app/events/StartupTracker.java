/*
 * On startup, creates a device-derived trial code once, then stores the current date, formatted in
 * GMT, in the preferences of Settings2 together with two hash strings derived from that date.
 */
package app.events;

import app.common.DateUtils;
import app.ui.Settings2;

import android.app.Application;
import android.content.ContentResolver;
import android.provider.Settings;

import java.util.Date;

public class StartupTracker {

    public static void initialize(Application application) {
        {
            // A negative stored trial state means no code exists yet, so the code is only written
            // on the first start that finds none.
            if (Settings2.getTrialState() < 0) {
                // Use Android ID as base for the code.

                ContentResolver cr = application.getContentResolver();
                String deviceId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);

                int idHashCode = deviceId.hashCode();
                // The code is the Android ID's String.hashCode combined by XOR with a fixed
                // constant, so the same ID always yields the same code.
                int code = idHashCode ^ 0xc05bb;
                Settings2.updateTrialState(code);
            }
        }

        DateUtils dateUtils = DateUtils.INSTANCE;
        Date now = new Date();
        String currentDateString = dateUtils.gmtFormat.format(now);

        // Store today's date together with hash codes derived from it
        {
            // Each hash is the String.hashCode of the date placed between fixed words, written as
            // decimal text, so it changes whenever the date string does.
            String hashCode = "" + ("number of" + currentDateString + "documents").hashCode();
            String startedAt = currentDateString;
            String dropboxCode = "" + ("dropbox" + currentDateString + "documents").hashCode();
            Settings2.getPrefs().edit()
                    .putString("-229945509", startedAt)
                    .putString("-9166379", hashCode)
                    .putString("-878853579", currentDateString)
                    .putString("-899378555", dropboxCode)
                    .commit();
        }
    }
}
