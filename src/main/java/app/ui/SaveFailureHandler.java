/*
 * Reports a failed save after editing by logging an error and showing a localized toast; a
 * successful result produces no output.
 */
package app.ui;

import app.common.BooleanCallback;
import app.common.Logger2;

public class SaveFailureHandler implements BooleanCallback {
    public final SolarSystemViewFragment solarFragment;

    public SaveFailureHandler(SolarSystemViewFragment solarFragment) {
        this.solarFragment = solarFragment;
    }

    @Override
    public void onResult(boolean success) {
        if (!success) {
            Logger2.error("SolarSystemViewFragment",
                    "ERROR: We could not save/update document after editing!");
            Settings2.showToast(Settings2.localize("DocumentSaveFailed:Message",
                    "Failed to save document"));
        }
    }
}
