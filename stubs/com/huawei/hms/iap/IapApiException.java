// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap), which no public registry serves.
// It answers unpaid: no owned purchases, and every purchase attempt ends without a purchase.
package com.huawei.hms.iap;

import com.huawei.hms.support.api.client.Status;

public class IapApiException extends Exception {
    private final Status status;

    public IapApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }

    public Status getStatus() {
        return status;
    }
}
