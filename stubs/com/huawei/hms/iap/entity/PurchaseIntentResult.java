// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap), which no public registry serves.
// It answers unpaid: no owned purchases, and every purchase attempt ends without a purchase.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private Status status;

    /**
     * Always null here, since nothing sets status.
     */
    public Status getStatus() {
        return status;
    }
}
