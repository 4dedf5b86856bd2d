// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap), which no public registry serves.
// It answers unpaid: no owned purchases, and every purchase attempt ends without a purchase.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** The fields read from one purchase's JSON data. */
public class InAppPurchaseData {
    public interface PurchaseState {
        int PURCHASED = 0;
    }

    private final int purchaseState;
    private final String productId;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        purchaseState = data.optInt("purchaseState", -1);
        productId = data.optString("productId", null);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getProductId() {
        return productId;
    }
}
