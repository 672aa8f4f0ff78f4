// Stand-in for Huawei IAP (com.huawei.hms.iap), which no registry serves: hands out the client of
// the stand-in store, which answers unpaid.
package com.huawei.hms.iap;

import android.app.Activity;

public final class Iap {

    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return IapClient.INSTANCE;
    }
}
