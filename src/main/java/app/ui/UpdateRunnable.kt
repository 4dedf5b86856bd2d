/*
 * Runs one of three deferred updates on a list fragment, chosen by kind. Kind 0 shows the
 * placeholder again once no trial is active. Kind 1 turns off an old Dropbox sync preference and
 * asks the user to reactivate it. Kind 2 replaces a negative trial state when the stored extra
 * info matches the install date.
 */
package app.ui

import android.provider.Settings
import app.animation.TextDialogFragment
import app.common.EventBus
import app.common.Logger2
import app.events.StartupTracker

internal class UpdateRunnable(private val kind: Int, target: Any) : Runnable {
    private val target = target
    override fun run() {
        when (kind) {
            0 -> {
                val pv = (target as IdeaListViewFragment).placeholderView!!
                // Acts only when the placeholder is hidden and no trial is active, so setHidden
                // receives false here and the view is shown.
                if (pv.isHidden() && !Settings2.isTrialActive()) {
                    val pv1 = target.placeholderView!!
                    pv1.setHidden(Settings2.isTrialActive())
                    target.mFragmentView!!.requestLayout()
                }
            }
            1 -> {
                if (Settings2.getPrefs().getBoolean("dropbox_sync", false)) {
                    Logger2.getBuffer().log(IdeaListViewFragment.TAG, "--batchUpdateDone: We found out that still old dropbox in use")
                    // The preference is cleared and old_dropbox_sync is flagged before the dialog
                    // appears, so later runs find the preference false and skip this block.
                    Settings2.getPrefs().edit().putBoolean("dropbox_sync", false).apply()
                    Settings2.getPrefsHelper().setFlag("old_dropbox_sync")
                    TextDialogFragment.showText((target as NewIdeaListViewFragment).fragmentManager,
                            "We have improved the way we access Dropbox. This allows for better offline usage. You just need to reactivate Dropbox in Mindly Settings.")
                }
            }
            2 -> {
                if (Settings2.getPrefs().contains("MindlyExtraInfo")) {
                    val oldInstallInfo = Settings2.getPrefs().getString("MindlyExtraInfo", "")
                    val installationDateString = Settings2.getPrefs().getString("FirstMindlyInstallationDate", "")!!
                    // The date string must be longer than five characters, and its hashCode
                    // written as decimal text must equal the stored extra info.
                    if (installationDateString.length > 5 && oldInstallInfo == "" + installationDateString.hashCode()) {
                        val trialState = Settings2.getTrialState()
                        // Only a negative trial state is replaced; the new value comes from the
                        // hash of the device's ANDROID_ID, and a StartupTracker event is then
                        // posted.
                        if (trialState < 0) {
                            val context = (target as IdeaListViewFragment).activity
                            val androidSecureId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                            Settings2.updateTrialState(0xc05bb.xor(androidSecureId.hashCode()))
                            EventBus.getInstance().postAsync(StartupTracker())
                        }
                    }
                }
            }
        }
    }

}
