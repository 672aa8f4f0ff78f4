// Stand-in for Huawei HMS (com.huawei.hms.support.api.client), which no registry serves: the status
// of a call, whose resolution is a screen of the store; this one has none.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.IntentSender;

public class Status {

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution");
    }
}
