// Stand-in for Huawei IAP (com.huawei.hms.iap), which no registry serves: a purchase read from its JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {

    private final JSONObject json;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        json = new JSONObject(purchaseData);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    /** 0 when purchased; -1 when the JSON names no state. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }
}
