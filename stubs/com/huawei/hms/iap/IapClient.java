// Stand-in for Huawei IAP (com.huawei.hms.iap), which no registry serves. The store owns no purchase
// (so the app is unpaid) until a test's own call to setOwnedPurchases gives it some; a purchase can't
// be made here, so createPurchaseIntent fails and the user stays unpaid.
package com.huawei.hms.iap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;

import java.util.ArrayList;
import java.util.List;

public final class IapClient {

    /** Kinds of product. */
    public static final class PriceType {
        public static final int IN_APP_CONSUMABLE = 0;
        public static final int IN_APP_NONCONSUMABLE = 1;
        public static final int IN_APP_SUBSCRIPTION = 2;

        private PriceType() {
        }
    }

    static final IapClient INSTANCE = new IapClient();

    private final List<String> ownedPurchases = new ArrayList<>();

    private IapClient() {
    }

    /**
     * Sets the purchases that the store owns, each the JSON of a purchase ({@code InAppPurchaseData}); for
     * tests only.
     */
    public static void setOwnedPurchases(List<String> purchaseData) {
        synchronized (INSTANCE.ownedPurchases) {
            INSTANCE.ownedPurchases.clear();
            INSTANCE.ownedPurchases.addAll(purchaseData);
        }
    }

    /** Answers the owned purchases. */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        synchronized (ownedPurchases) {
            // Ignores req, so all owned purchases come back, where HMS returns only those of the
            // requested price type.
            return Task.forResult(new OwnedPurchasesResult(new ArrayList<>(ownedPurchases)));
        }
    }

    /** Fails: this store sells nothing. */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        return Task.forException(new IapApiException(-1, "In-app purchases are not available"));
    }
}
