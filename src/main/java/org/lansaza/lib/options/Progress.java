/*
 * Picks the source of a progress bar's value and reports its level, segment count and update flag.
 * getLevel reads the battery, music or volume broker from a KContext, or derives a clock value
 * from the context's current time. getUsedFlags and needsUpdate share one flag per source, so the
 * flag a bar registers is the same one it is later tested against. getSplitCount returns a segment
 * count that matches each source's range.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.joda.time.DateTime;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.brokers.BatteryBroker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.MusicBroker;
import org.lansaza.lib.brokers.VolumeBroker;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

/**
 * Type of progress bars
 */

public enum Progress implements Labeled {

    BATTERY,
    H12,
    H24,
    MINS,
    MINS_5,
    @Env({KEnvType.WALLPAPER, KEnvType.LOCKSCREEN, KEnvType.WATCHFACE})
    SECS,
    MUSIC,
    MUSIC_VOLUME,
    CUSTOM;

    /**
     * Time modes return a count rather than a percentage, and a zero count is replaced by the full
     * count. For example, at 12:25 MINS_5 gives 25 / 5 = 5, and at 12:00 it gives 12 instead of 0.
     */
    public float getLevel(KContext ctx, float custom) {
        int max = 60;
        DateTime now = ctx.getNow();

        switch (this) {
            case BATTERY:
                // Converts the current sample into a percent, using the scale the broker reports.
                BatteryBroker batteryBroker = (BatteryBroker) ctx.getBroker(BrokerType.BATTERY);
                return batteryBroker.getCurrentSample().getPercent(batteryBroker.getBatteryScale());
            case MUSIC:
                MusicBroker broker = (MusicBroker) ctx.getBroker(BrokerType.MUSIC);
                // Gives the position as a percentage of the duration; for example, 30000 of 120000
                // gives 25. A missing broker or a zero duration returns 0 before any division.
                return (broker != null && broker.getDuration() > 0) ? (100f / broker.getDuration() * broker.getPosition()) : 0;
            case MUSIC_VOLUME:
                VolumeBroker volumeBroker = (VolumeBroker) ctx.getBroker(BrokerType.VOLUME);
                // Reads the broker's volume for the media stream, or returns 0 when no volume
                // broker exists.
                return (volumeBroker != null) ? volumeBroker.getStreamVolume(VolumeStream.MEDIA.getMainStreamType()) : 0;
            case SECS:
                // SECS is the only case that breaks out of the switch. It returns max, which holds
                // the current second, or 60 at second zero.
                max = replaceIfZero(now.getSecondOfMinute(), 60);
                break;
            case H12:
                max = 12;
                // 13:00 gives 1, and both noon and midnight give 12.
                return replaceIfZero(now.getHourOfDay() % max, max);
            case H24:
                max = 24;
                // Midnight reports 24 instead of 0.
                return replaceIfZero(now.getHourOfDay(), max);
            case MINS:
                return replaceIfZero(now.getMinuteOfHour(), 60);
            case MINS_5:
                max = 12;
                return replaceIfZero((now.getMinuteOfHour() / 5), max);
            default:
                // CUSTOM passes the caller's value through unchanged.
                return custom;
        }

        return max;
    }

    public boolean isCustom() {
        return this == CUSTOM;
    }

    /**
     * Uses the same bit values as Rotate.getFlags for the matching time sources: 8 for seconds, 16
     * for minutes and 32 for hours. CUSTOM returns 0.
     */
    private long getUsedFlag() {
        if (this == MINS || this == MINS_5) {
            return 16L;
        }
        if (this == H12 || this == H24) {
            return 32L;
        }
        if (this == SECS) {
            return 8L;
        }
        if (this == MUSIC) {
            return 65536L;
        }
        if (this == MUSIC_VOLUME) {
            return 134217728L;
        }
        if (this == BATTERY) {
            return 256L;
        }
        return 0L;
    }

    public void getUsedFlags(UpdateFlags flags) {
        flags.add(getUsedFlag());
    }

    public boolean needsUpdate(UpdateFlags flags) {
        // A Long.MIN_VALUE flag answers true for every source, whatever that source's own bit is.
        return flags.contains(Long.MIN_VALUE) || flags.contains(getUsedFlag());
    }

    /**
     * Each count matches the source's full range, for example 12 five-minute steps per hour.
     * CUSTOM falls back to the caller's count.
     */
    public int getSplitCount(int defCount) {
        if (this == MINS) {
            return 60;
        }
        if (this == MINS_5) {
            return 12;
        }
        if (this == H12) {
            return 12;
        }
        if (this == H24) {
            return 24;
        }
        if (this == SECS) {
            return 60;
        }
        if (this == BATTERY) {
            return 100;
        }
        if (this == MUSIC || this == MUSIC_VOLUME) {
            return 100;
        }
        return defCount;
    }

    private int replaceIfZero(int val, int rep) {
        return val == 0 ? rep : val;
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
