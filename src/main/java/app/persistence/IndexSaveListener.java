/*
 * Completion callback for saving the index that only logs whether the save succeeded. A failure is
 * logged as an error and otherwise ignored, with no retry and nothing passed on.
 */
package app.persistence;

import app.common.BooleanCallback;
import app.common.Logger2;

import com.brirolia.mindly.persistence.LocalStorageState;

public class IndexSaveListener implements BooleanCallback {
    public IndexSaveListener(LocalStorageState state) {
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            Logger2.Companion.log("LocalStorageState", "--saveProxyList: saved index document successfully");
        } else {
            Logger2.error("LocalStorageState", "ERROR: Failed to save proxy list ... ignoring");
        }

    }
}
