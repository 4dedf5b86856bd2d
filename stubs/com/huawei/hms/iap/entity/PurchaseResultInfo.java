// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap), which no public registry serves.
// It answers unpaid: no owned purchases, and every purchase attempt ends without a purchase.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {
    private final int returnCode;

    public PurchaseResultInfo(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
