/*
 * Task success listener for a purchase-intent request: it logs the success under the
 * IapRequestHelper tag and passes the result to the wrapped IapCallback.
 */
package app.purchase;

import android.util.Log;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.PurchaseIntentResult;

public final class PurchaseIntentSuccessHandler implements OnSuccessListener<Object> {
    public final IapCallback callback;

    public PurchaseIntentSuccessHandler(IapCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object obj) {
        // The raw task result must be a PurchaseIntentResult; any other type throws
        // ClassCastException here, before anything is logged.
        PurchaseIntentResult result = (PurchaseIntentResult)obj;
        Log.i("IapRequestHelper", "createPurchaseIntent, success");
        this.callback.onSuccess(result);
    }
}
