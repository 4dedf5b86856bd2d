/*
 * Keeps the prompt's thresholds and reads and writes the apprater preferences file. As the
 * dialog's listener it turns the answer into stored state. Rate and decline both set
 * dont_show_again, and rate first opens the store page. A neutral press or a cancel restarts the
 * launch count and the first-launch date.
 */
package app.rater.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

/**
 * The rate prompt's settings and answers. MainActivity counts the launches in preferences and
 * shows the dialog with this object as its button and cancel listener.
 */
public class AppRater implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    public boolean showIfAppHasCrashed = true;
    public long minDaysUntilPrompt;
    public long minLaunchesUntilPrompt;
    public final SharedPreferences preferences;
    public final Activity hostActivity;

    public AppRater(Activity hostActivity) {
        this.hostActivity = hostActivity;
        this.preferences = preferencesOf(hostActivity);
    }

    /**
     * Package-private and static, so RaterExceptionHandler can write to this same file without an
     * AppRater.
     */
    static SharedPreferences preferencesOf(Context context) {
        return context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // rate: open the store page and ask no more
            String packageName = hostActivity.getPackageName();
            try {
                // Tries the store app first. When no activity takes that intent, the store's web
                // page opens instead.
                hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
            preferences.edit().putBoolean("dont_show_again", true).commit();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            preferences.edit().putBoolean("dont_show_again", true).commit();
        } else {
            // Any other button, such as neutral, means remind later.
            remindLater();
        }
        // Dismissed after every button. onCancel needs no dismiss, because a cancel already closes
        // the dialog.
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        remindLater();
    }

    /**
     * Starts the count over, so the prompt comes back after as many launches again.
     */
    private void remindLater() {
        // Both keys are reset together, the first-launch date to now. commit writes them before
        // returning.
        preferences.edit().putLong("launch_count", 0L).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
    }
}
