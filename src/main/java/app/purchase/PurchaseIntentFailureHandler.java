/*
 * Task failure listener for a purchase-intent request: it logs an error under the IapRequestHelper
 * tag and hands the exception, unchanged, to the wrapped IapCallback.
 */
package app.purchase;

import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;

public final class PurchaseIntentFailureHandler implements OnFailureListener {
    public final IapCallback callback;

    public PurchaseIntentFailureHandler(IapCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception e) {
        Log.e("IapRequestHelper", "createPurchaseIntent, fail");
        this.callback.fail(e);
    }
}
