// Stand-in for the HMS base Status (com.huawei.hms.support.api.client), which no public registry serves.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.util.Log;

public class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /** The stand-in has no store screen to resolve a status with, so nothing is started. */
    public void startResolutionForResult(Activity activity, int requestCode) {
        Log.i("Status", "no resolution for " + statusCode + " (request " + requestCode + ")");
    }
}
