/*
 * Task failure listener for an owned-purchases query: it logs an error under the IapRequestHelper
 * tag and hands the exception, unchanged, to the wrapped IapCallback.
 */
package app.purchase;

import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;

public final class OwnedPurchasesFailureHandler implements OnFailureListener {
    public final IapCallback callback;

    public OwnedPurchasesFailureHandler(IapCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception e) {
        Log.e("IapRequestHelper", "obtainOwnedPurchases, fail");
        this.callback.fail(e);
    }
}
