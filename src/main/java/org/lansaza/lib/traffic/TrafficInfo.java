/*
 * Holds received and sent byte counts for all traffic and for mobile traffic, for one day or for a
 * sum of days. TrafficHistory adds differences through addTotal and addMobile and sums days with
 * accumulate. The fields have Gson names and are written to a Parcel in a fixed order.
 */
package org.lansaza.lib.traffic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TrafficInfo implements Parcelable {

    @SerializedName("total_rx")
    private long totalRxBytes = 0;
    @SerializedName("total_tx")
    private long totalTxBytes = 0;
    @SerializedName("mobile_rx")
    private long mobileRxBytes = 0;
    @SerializedName("mobile_tx")
    private long mobileTxBytes = 0;


    public TrafficInfo() {
    }

    public TrafficInfo(long totalRxBytes, long totalTxBytes, long mobileRxBytes, long mobileTxBytes) {
        this.totalRxBytes = totalRxBytes;
        this.totalTxBytes = totalTxBytes;
        this.mobileRxBytes = mobileRxBytes;
        this.mobileTxBytes = mobileTxBytes;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order means
     * changing the other.
     */
    protected TrafficInfo(Parcel in) {
        totalRxBytes = in.readLong();
        totalTxBytes = in.readLong();
        mobileRxBytes = in.readLong();
        mobileTxBytes = in.readLong();
    }

    /**
     * Adds the raw stored fields with their signs, not the getter values.
     */
    protected void accumulate(TrafficInfo other) {
        this.totalRxBytes += other.totalRxBytes;
        this.totalTxBytes += other.totalTxBytes;
        this.mobileRxBytes += other.mobileRxBytes;
        this.mobileTxBytes += other.mobileTxBytes;
    }

    protected void addMobile(long rx, long tx) {
        this.mobileRxBytes += rx;
        this.mobileTxBytes += tx;
    }

    protected void addTotal(long rx, long tx) {
        this.totalRxBytes += rx;
        this.totalTxBytes += tx;
    }

    public long getMobileRxBytes() {
        // The mobile getters return absolute values, so a stored -500 reads as 500; the total
        // getters below return the raw value.
        return Math.abs(mobileRxBytes);
    }

    public long getMobileTxBytes() {
        return Math.abs(mobileTxBytes);
    }

    public long getTotalRxBytes() {
        // Can be negative if a negative difference was added.
        return totalRxBytes;
    }

    public long getTotalTxBytes() {
        return totalTxBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(totalRxBytes);
        dest.writeLong(totalTxBytes);
        dest.writeLong(mobileRxBytes);
        dest.writeLong(mobileTxBytes);
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<TrafficInfo> CREATOR = new Creator<TrafficInfo>() {
        @Override
        public TrafficInfo createFromParcel(Parcel in) {
            return new TrafficInfo(in);
        }

        @Override
        public TrafficInfo[] newArray(int size) {
            return new TrafficInfo[size];
        }
    };
}
