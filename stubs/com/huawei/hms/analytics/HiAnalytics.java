// Stand-in for Huawei HiAnalytics (com.huawei.hms.analytics), which no public registry serves.
// Events are recorded in the local log only; nothing is sent.
package com.huawei.hms.analytics;

import android.content.Context;

public final class HiAnalytics {
    private static HiAnalyticsInstance instance;

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance();
        }
        return instance;
    }
}
