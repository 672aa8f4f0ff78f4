// Stand-in for Huawei IAP (com.huawei.hms.iap), which no registry serves: the failure of an IAP call.
package com.huawei.hms.iap;

/**
 * Extends Exception here; HMS's extends ApiException.
 */
public class IapApiException extends Exception {

    private final int statusCode;

    public IapApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
