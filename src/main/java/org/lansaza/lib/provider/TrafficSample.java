/*
 * Adds up received and transmitted counters, kept as separate total and mobile values, either from
 * another sample or from raw pairs; the annotations set the Gson field names.
 */
package org.lansaza.lib.provider;

import com.google.gson.annotations.SerializedName;

public class TrafficSample {

    @SerializedName("total_rx")
    private long totalRx = 0;
    @SerializedName("total_tx")
    private long totalTx = 0;
    @SerializedName("mobile_rx")
    private long mobileRx = 0;
    @SerializedName("mobile_tx")
    private long mobileTx = 0;

    /**
     * Adds all four counters of t into this sample; t itself is left unchanged.
     */
    protected void accumulate(TrafficSample t) {
        totalRx += t.totalRx;
        totalTx += t.totalTx;
        mobileRx += t.mobileRx;
        mobileTx += t.mobileTx;
    }

    /**
     * Mobile getters return the absolute value, so a sum of -500 reads as 500, while the total
     * getters return the sum as stored.
     */
    public long getMobileRx() {
        return Math.abs(mobileRx);
    }

    public long getMobileTx() {
        return Math.abs(mobileTx);
    }

    public long getTotalRx() {
        return totalRx;
    }

    public long getTotalTx() {
        return totalTx;
    }

    protected void addMobile(long rx, long tx) {
        mobileRx += rx;
        mobileTx += tx;
    }

    protected void addTotal(long rx, long tx) {
        totalRx += rx;
        totalTx += tx;
    }

}
