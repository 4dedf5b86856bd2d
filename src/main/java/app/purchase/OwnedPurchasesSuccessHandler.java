/*
 * Task success listener for an owned-purchases query: it logs the success under the
 * IapRequestHelper tag and passes the result to the wrapped IapCallback.
 */
package app.purchase;

import android.util.Log;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

public final class OwnedPurchasesSuccessHandler implements OnSuccessListener<Object> {
    public final IapCallback callback;

    public OwnedPurchasesSuccessHandler(IapCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object obj) {
        // The raw task result must be an OwnedPurchasesResult; any other type throws
        // ClassCastException here, before anything is logged.
        OwnedPurchasesResult result = (OwnedPurchasesResult)obj;
        Log.i("IapRequestHelper", "obtainOwnedPurchases, success");
        this.callback.onSuccess(result);
    }
}
