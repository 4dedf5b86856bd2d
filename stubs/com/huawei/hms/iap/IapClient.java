// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap), which no public registry serves.
// It answers unpaid: no owned purchases, and every purchase attempt ends without a purchase.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

public class IapClient {
    /** The store's code for an order that was not paid (the user cancelled it). */
    static final int ORDER_STATE_CANCEL = 60000;

    /** Succeeds with an empty page: nothing is owned, and there is no next page. */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        TaskCompletionSource<OwnedPurchasesResult> source = new TaskCompletionSource<>();
        source.setResult(new OwnedPurchasesResult());
        return source.getTask();
    }

    /** There is no store to pay in, so the order ends unpaid. */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        // The real client succeeds here with a status that opens checkout, whereas this one fails
        // at once with the cancel code.
        TaskCompletionSource<PurchaseIntentResult> source = new TaskCompletionSource<>();
        source.setException(new IapApiException(new Status(ORDER_STATE_CANCEL, "order not paid: " + req.getProductId())));
        return source.getTask();
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        // The intent is ignored, so every result reads as cancelled.
        return new PurchaseResultInfo(ORDER_STATE_CANCEL);
    }
}
