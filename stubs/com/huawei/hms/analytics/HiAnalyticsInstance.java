// Stand-in for Huawei HiAnalytics (com.huawei.hms.analytics), which no public registry serves.
// Events are recorded in the local log only; nothing is sent.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

public class HiAnalyticsInstance {
    public void onEvent(String eventName, Bundle params) {
        Log.i("HiAnalytics", eventName + " " + params);
    }
}
