/*
 * Holds one named string value broadcast by a plugin, with the time it was last set and the time
 * it was last read. The entry can be stored through Gson field names and passed between components
 * as a Parcelable. Reading or setting the value moves one of the two timestamps, and isExpired
 * measures six days from whichever is later.
 */
package org.lansaza.lib.plugins;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class BroadcastEntry implements Parcelable {

    @SerializedName("name")
    private String name;

    @SerializedName("value")
    private String value;

    @SerializedName("updated")
    private long updatedTime;

    /**
     * Stored under the JSON name "user"; getValue updates it, so each read extends the entry's
     * life.
     */
    @SerializedName("user")
    private long lastReadTime = 0;

    protected BroadcastEntry(String name, String value) {
        this.name = name;
        // Goes through setValue so that updatedTime is set when the entry is created.
        setValue(value);
    }

    /**
     * Fields are read in the same order writeToParcel writes them: name, value, updatedTime,
     * lastReadTime; changing one order without the other corrupts the entry.
     */
    protected BroadcastEntry(Parcel in) {
        name = in.readString();
        value = in.readString();
        updatedTime = in.readLong();
        lastReadTime = in.readLong();
    }

    protected long getUpdatedTime() {
        return updatedTime;
    }

    public String getName() {
       return name;
    }

    /**
     * Every read stamps lastReadTime, so a getter call changes expiry; a null value comes back as
     * an empty string.
     */
    public String getValue() {
        lastReadTime = System.currentTimeMillis();
        return value != null ? value : "";
    }

    /**
     * 518400000 ms is 6 × 24 × 3600 × 1000. An entry set at day 0 and read at day 2 expires only
     * once now passes day 8. The Long argument is unboxed for the comparison.
     */
    public boolean isExpired(Long now) {
        // Expires six days after the last update or read
        return Math.max(updatedTime, lastReadTime) + 518400000L < now;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True when value holds a '$' that is not in its last two characters and another '$' follows
     * it. "a$x$" gives true: the first '$' is at 1, which is below 4 - 2, and "x$" holds a second.
     * "ab$$" gives false because the first '$' is at 2.
     */
    public boolean hasVariable() {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        int first = value.indexOf('$');
        if (first < 0 || first >= value.length() - 2) {
            return false;
        }
        int second = value.substring(first+1).indexOf('$');
        return second >= 0;
    }

    /**
     * Reports a change when the old value was null or differs, yet updatedTime moves even for an
     * equal value, so setting the same value again still postpones expiry.
     */
    protected boolean setValue(String newValue) {
        boolean changed = value == null || !value.equals(newValue);
        value = newValue;
        updatedTime = System.currentTimeMillis();
        return changed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor.
        dest.writeString(name);
        dest.writeString(value);
        dest.writeLong(updatedTime);
        dest.writeLong(lastReadTime);
    }

    public static final Parcelable.Creator<BroadcastEntry> CREATOR = new Parcelable.Creator<BroadcastEntry>() {
        @Override
        public BroadcastEntry createFromParcel(Parcel in) {
            return new BroadcastEntry(in);
        }

        @Override
        public BroadcastEntry[] newArray(int size) {
            return new BroadcastEntry[size];
        }
    };
}
