/*
 * Holds update reasons as one long, where each reason is a single bit and a set is their OR, and
 * answers subset and overlap questions about it. Instances are mutable and chain by returning
 * themselves. The public constants are built by frozen(), and every mutator calls checkMutable
 * first, so each mutator throws on them. Besides the bits, a set keeps a timestamp for refresh.
 * Together with addTimeFlags, refresh turns elapsed wall-clock time into second, minute and hour
 * bits. Equality and hashing use only the bits.
 */
package org.lansaza.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * A set of update reasons kept as bits of a long: what changed since the last draw (clock,
 * location, weather, music, content...) or, on a preset or formula, what it depends on. Modules
 * redraw when the changed set intersects the set they depend on.
 * <p>
 * The named constants are shared and cannot be changed: mutating one throws. Build a new set with
 * {@code new UpdateFlags().add(...)} instead.
 */
public class UpdateFlags {

    // Bits used as raw numbers by formula functions and brokers.
    // Global updates: the bit TouchEvent and AnimationModule add as a raw number.
    private static final long BIT_GLOBALS = 1048576L;
    /**
     * Each BIT_ constant is a distinct single bit: bits 0 to 38 are each used once, with
     * BIT_BLUETOOTH at bit 0 and BIT_GLOBALS at bit 20, plus the sign bit for BIT_FORCE. No two
     * reasons can be confused once they are ORed.
     */
    private static final long BIT_PRESET_CHANGED = 1L << 1;
    private static final long BIT_USER = 1L << 2;
    private static final long BIT_SECOND = 8L;
    private static final long BIT_MINUTE = 16L;
    private static final long BIT_HOUR = 32L;
    private static final long BIT_LOCATION = 64L;
    private static final long BIT_WEATHER = 128L;
    private static final long BIT_BATTERY = 256L;
    private static final long BIT_NETWORK = 512L;
    private static final long BIT_TRAFFIC = 1024L;
    private static final long BIT_CALENDAR = 2048L;
    private static final long BIT_CONTENT = 4096L;
    private static final long BIT_UNREAD = 8192L;
    private static final long BIT_MUSIC = 16384L;
    private static final long BIT_TRACK_INFO = 32768L;
    private static final long BIT_MUSIC_POSITION = 65536L;
    private static final long BIT_BROADCAST = 131072L;
    private static final long BIT_SCREEN = 262144L;
    private static final long BIT_VISIBILITY = 524288L;
    private static final long BIT_BLUETOOTH = 1L;
    private static final long BIT_NOTIFICATIONS = 2097152L;
    private static final long BIT_FITNESS = 4194304L;
    private static final long BIT_RENDER_MODE = 8388608L;
    private static final long BIT_MODULES = 16777216L;
    private static final long BIT_SETTINGS = 33554432L;
    private static final long BIT_PHONE_STATE = 67108864L;
    private static final long BIT_VOLUME = 134217728L;
    private static final long BIT_USAGE_STATS = 268435456L;
    private static final long BIT_RECORD_AUDIO = 536870912L;
    private static final long BIT_AIR_QUALITY = 1073741824L;
    /**
     * 2147483648 is one past the int range, so this bit and those above it fit only because the
     * field is a long; the same bit in an int would be the sign bit.
     */
    private static final long BIT_SYSTEM_COLORS = 2147483648L;
    private static final long BIT_COMPLICATION = 1L << 32;
    private static final long BIT_AUDIO_DEVICES = 1L << 33;
    private static final long BIT_EXEC = 1L << 34;
    private static final long BIT_ANY_BITMAP = 1L << 35;
    private static final long BIT_PRESET_LOADED = 1L << 36;
    private static final long BIT_RENDER_CHANGED = 1L << 37;
    private static final long BIT_ENABLED = 1L << 38;
    /** The sign bit: a forced update that ignores the preset's own mask. */
    private static final long BIT_FORCE = Long.MIN_VALUE;

    /**
     * The second, minute and hour bits together, 8 | 16 | 32 = 0x38.
     */
    private static final long TIME_BITS = BIT_SECOND | BIT_MINUTE | BIT_HOUR;

    /**
     * EMPTY and FLAG_UPDATE_NONE are this same object, so comparing them with == is true.
     */
    public static final UpdateFlags NONE = frozen(0L);
    public static final UpdateFlags EMPTY = NONE;
    public static final UpdateFlags FLAG_UPDATE_NONE = NONE;
    /** Every reason except the force bit. */
    public static final UpdateFlags ALL = frozen(Long.MAX_VALUE);
    /**
     * Same object as ALL. ALL holds bits 0 to 62, so ALL.contains(x) is true for any nonzero x
     * without the force bit.
     */
    public static final UpdateFlags FLAG_UPDATE_ALL = ALL;
    public static final UpdateFlags FLAG_UPDATE_CLOCK = frozen(TIME_BITS);
    public static final UpdateFlags FLAG_UPDATE_LOCATION = frozen(BIT_LOCATION);
    public static final UpdateFlags FLAG_UPDATE_CONTENT = frozen(BIT_CONTENT);
    public static final UpdateFlags FLAG_UPDATE_CALENDAR = frozen(BIT_CALENDAR);
    public static final UpdateFlags FLAG_UPDATE_BROADCAST = frozen(BIT_BROADCAST);
    public static final UpdateFlags FLAG_UPDATE_VISIBILITY = frozen(BIT_VISIBILITY);
    public static final UpdateFlags FLAG_UPDATE_BLUETOOTH = frozen(BIT_BLUETOOTH);
    public static final UpdateFlags FLAG_UPDATE_FITNESS = frozen(BIT_FITNESS);
    public static final UpdateFlags FLAG_UPDATE_NETWORK = frozen(BIT_NETWORK);
    public static final UpdateFlags FLAG_UPDATE_AUDIO_DEVICES = frozen(BIT_AUDIO_DEVICES);
    public static final UpdateFlags FLAG_UPDATE_SETTINGS = frozen(BIT_SETTINGS);
    public static final UpdateFlags FLAG_UPDATE_SYSTEM_COLORS = frozen(BIT_SYSTEM_COLORS);
    public static final UpdateFlags SYSTEM_COLORS = FLAG_UPDATE_SYSTEM_COLORS;
    public static final UpdateFlags FLAG_UPDATE_COMPLICATION = frozen(BIT_COMPLICATION);
    public static final UpdateFlags GLOBALS = frozen(BIT_GLOBALS);
    /** What a permission grant refreshes when it needs nothing specific. */
    public static final UpdateFlags FLAG_UPDATE_DEFAULT = frozen(BIT_GLOBALS | BIT_CONTENT | TIME_BITS);
    /**
     * Same object as FLAG_UPDATE_DEFAULT, whose bits are 0x100000 | 0x1000 | 0x38 = 0x101038.
     */
    public static final UpdateFlags DEFAULT = FLAG_UPDATE_DEFAULT;
    public static final UpdateFlags MUSIC = frozen(BIT_MUSIC);
    public static final UpdateFlags TRACK_INFO = frozen(BIT_TRACK_INFO);
    public static final UpdateFlags MUSIC_POSITION = frozen(BIT_MUSIC_POSITION);
    public static final UpdateFlags NOTIFICATIONS = frozen(BIT_NOTIFICATIONS);
    public static final UpdateFlags UNREAD = frozen(BIT_UNREAD);
    public static final UpdateFlags PHONE_STATE = frozen(BIT_PHONE_STATE);
    public static final UpdateFlags RECORD_AUDIO = frozen(BIT_RECORD_AUDIO);
    public static final UpdateFlags USAGE_STATS = frozen(BIT_USAGE_STATS);
    public static final UpdateFlags VOLUME = frozen(BIT_VOLUME);
    /**
     * Carries BIT_SCREEN; there is no bit of its own for landscape.
     */
    public static final UpdateFlags LANDSCAPE = frozen(BIT_SCREEN);
    public static final UpdateFlags MODULES = frozen(BIT_MODULES);
    public static final UpdateFlags PRESET_CHANGED = frozen(BIT_PRESET_CHANGED);
    public static final UpdateFlags PRESET_LOADED = frozen(BIT_PRESET_LOADED);
    public static final UpdateFlags RENDER_CHANGED = frozen(BIT_RENDER_CHANGED);
    public static final UpdateFlags RENDER_MODE_CHANGED = frozen(BIT_RENDER_MODE);
    public static final UpdateFlags ENABLED = frozen(BIT_ENABLED);
    public static final UpdateFlags EXEC = frozen(BIT_EXEC);
    public static final UpdateFlags UPDATE_USER = frozen(BIT_USER);
    public static final UpdateFlags UPDATE_ANY_BITMAP = frozen(BIT_ANY_BITMAP);
    /** What makes fetched content (bitmaps and other downloads) reload. */
    public static final UpdateFlags CONTENT_FLAGS = frozen(BIT_CONTENT | BIT_ANY_BITMAP | BIT_GLOBALS);

    /**
     * Changed only by the mutators, each of which calls checkMutable first.
     */
    private long bits;
    /**
     * True only for the constants built by frozen(); the public constructors always pass false.
     */
    private final boolean frozen;
    /** The time of the last time-flag computation, see {@link #refresh}. */
    private long timestamp = Long.MIN_VALUE;

    /**
     * Starts mutable with the default timestamp, so its first refresh makes every wanted clock bit
     * due.
     */
    public UpdateFlags() {
        this(0L, false);
    }

    public UpdateFlags(long bits) {
        this(bits, false);
    }

    private UpdateFlags(long bits, boolean frozen) {
        this.bits = bits;
        this.frozen = frozen;
    }

    /**
     * Used only for the shared constants; callers cannot make frozen sets.
     */
    private static UpdateFlags frozen(long bits) {
        return new UpdateFlags(bits, true);
    }

    private void checkMutable() {
        if (frozen) {
            throw new UnsupportedOperationException("Shared UpdateFlags constant can't be changed");
        }
    }

    /** Adds the given bits; returns this set. */
    public UpdateFlags add(long flags) {
        checkMutable();
        // ORing makes adding a bit that is already present a no-op. add(0) leaves the bits
        // unchanged but still throws on a constant.
        bits |= flags;
        return this;
    }

    /** Adds all flags of the other set (nothing for null); returns this set. */
    public UpdateFlags add(@Nullable UpdateFlags flags) {
        // A null set returns before checkMutable, so adding null to a constant does not throw.
        return flags == null ? this : add(flags.bits);
    }

    /** Same as {@link #add(long)}. */
    public UpdateFlags addFlags(long flags) {
        return add(flags);
    }

    /** Same as {@link #add(UpdateFlags)}. */
    public UpdateFlags addFlags(@Nullable UpdateFlags flags) {
        return add(flags);
    }

    /** Same as {@link #add(long)}. */
    public UpdateFlags addMask(long flags) {
        return add(flags);
    }

    /** Same as {@link #add(UpdateFlags)}. */
    public UpdateFlags addAll(@Nullable UpdateFlags flags) {
        return add(flags);
    }

    /** Same as {@link #add(UpdateFlags)}. */
    public UpdateFlags merge(@Nullable UpdateFlags flags) {
        return add(flags);
    }

    /** Same as {@link #add(long)}. */
    public UpdateFlags withFlags(long flags) {
        return add(flags);
    }

    /** Removes every flag; returns this set. */
    public UpdateFlags clear() {
        checkMutable();
        bits = 0L;
        return this;
    }

    /**
     * Removes the flags of the given set, keeping any added since it was copied from this one;
     * returns this set.
     */
    public UpdateFlags reset(@Nullable UpdateFlags flags) {
        // Unlike add, the mutability check comes before the null test, so reset(null) on a
        // constant throws.
        checkMutable();
        if (flags != null) {
            // Clears only the other set's bits. Example: with this set at 0x50 (location and
            // minute), reset with 0x40 leaves 0x10, keeping the minute bit that was added after
            // the copy.
            bits &= ~flags.bits;
        }
        return this;
    }

    /** True if every given bit is set (false for no bits). */
    public boolean contains(long flags) {
        // Every bit must be present. With 0x50, contains(0x10) is true, contains(0x30) is false
        // since 0x20 is absent, and contains(0) is false.
        return flags != 0L && (bits & flags) == flags;
    }

    /** True if every flag of the other set is set here (false for an empty or null set). */
    public boolean contains(@Nullable UpdateFlags flags) {
        return flags != null && contains(flags.bits);
    }

    /** Same as {@link #contains(long)}. */
    public boolean hasFlag(long flags) {
        return contains(flags);
    }

    /** Same as {@link #contains(UpdateFlags)}. */
    public boolean hasFlag(@Nullable UpdateFlags flags) {
        return contains(flags);
    }

    /** True if any of the given bits is set. */
    public boolean containsAny(long flags) {
        // One shared bit is enough; containsAny(0) is always false, since nothing overlaps an
        // empty mask.
        return (bits & flags) != 0L;
    }

    /** True if the two sets share a flag (false for null). */
    public boolean containsAny(@Nullable UpdateFlags flags) {
        return flags != null && containsAny(flags.bits);
    }

    /** Same as {@link #containsAny(UpdateFlags)}. */
    public boolean intersects(@Nullable UpdateFlags flags) {
        return containsAny(flags);
    }

    public boolean isEmpty() {
        return bits == 0L;
    }

    /** Same as {@link #isEmpty()}. */
    public boolean isNone() {
        return isEmpty();
    }

    /** True when nothing is set, so there is nothing to draw. */
    public boolean isDrawEmpty() {
        return isEmpty();
    }

    /** True if a clock flag (second, minute or hour) is set. */
    public boolean isTimeUpdated() {
        return containsAny(TIME_BITS);
    }

    /** True if the set depends on or reports weather. */
    public boolean hasWeather() {
        return containsAny(BIT_WEATHER);
    }

    /** True if the set depends on or reports air quality. */
    public boolean hasAirQuality() {
        return containsAny(BIT_AIR_QUALITY);
    }

    /** True if the set needs a redraw every second. */
    public boolean requiresFrequentUpdates() {
        return containsAny(BIT_SECOND);
    }

    public long getBits() {
        return bits;
    }

    /** Same as {@link #getBits()}. */
    public long getFlags() {
        return bits;
    }

    /** Same as {@link #getBits()}. */
    public long toLong() {
        return bits;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** Sets the time of the last clock check; {@link Long#MIN_VALUE} makes every clock flag due. */
    public void setTimestamp(long timestamp) {
        // Constants cannot take a timestamp, so they keep Long.MIN_VALUE.
        checkMutable();
        this.timestamp = timestamp;
    }

    /**
     * Adds the clock flags that came due between {@code last} and {@code now} among those that
     * {@code wanted} depends on: second when the second changed, minute when the minute changed,
     * hour when the hour or the day changed. A null {@code last} makes them all due. Returns this
     * set.
     */
    public UpdateFlags addTimeFlags(@Nullable Context context, @Nullable UpdateFlags wanted,
                                    @NonNull DateTime now, @Nullable DateTime last) {
        // Checked before any early return, so even a no-op call on a constant throws.
        checkMutable();
        // Only the clock bits of wanted matter. With none, nothing is due and the bits stay as
        // they were.
        long want = wanted == null ? 0L : wanted.bits & TIME_BITS;
        if (want == 0L) {
            return this;
        }
        long due;
        if (last == null) {
            // No earlier time, so every clock bit is due, then masked by want below.
            due = TIME_BITS;
        } else {
            // Whole epoch seconds, so two times in the same second add nothing: 10:15:30.2 and
            // 10:15:30.9 leave due at zero.
            long nowSec = now.getMillis() / 1000L;
            long lastSec = last.getMillis() / 1000L;
            due = 0L;
            if (nowSec != lastSec) {
                due |= BIT_SECOND;
            }
            // Whole epoch minutes, so 10:59:59.9 to 11:00:00.1 is a new minute even though only
            // 200 ms passed; the hour test below fires too.
            if (nowSec / 60L != lastSec / 60L) {
                due |= BIT_MINUTE;
            }
            // Compared in local time, so zone offsets and daylight changes count as a new hour.
            if (now.getHourOfDay() != last.getHourOfDay() || now.getDayOfYear() != last.getDayOfYear()
                    || now.getYear() != last.getYear()) {
                // Day and year are compared as well, so 10:00 yesterday to 10:00 today counts as a
                // new hour even though the hour fields match.
                due |= BIT_HOUR;
            }
        }
        // Only bits that are both wanted and due are added. Example: if wanted holds minute only
        // and both second and minute changed, 0x10 & 0x18 adds just 0x10.
        bits |= want & due;
        return this;
    }

    /** Same as {@link #addTimeFlags}. */
    public UpdateFlags fill(@Nullable Context context, @Nullable UpdateFlags wanted,
                            @NonNull DateTime now, @Nullable DateTime last) {
        return addTimeFlags(context, wanted, now, last);
    }

    /**
     * Adds the clock flags due since this set's {@link #getTimestamp() timestamp}, or since
     * {@code lastRequest} if that is later, and moves the timestamp to {@code now}. A timestamp of
     * {@link Long#MIN_VALUE} makes them all due. Returns this set.
     */
    public UpdateFlags refresh(@Nullable Context context, @Nullable UpdateFlags wanted,
                               @NonNull DateTime now, @Nullable DateTime lastRequest) {
        DateTime last = null;
        // The default timestamp means no clock check has happened yet, so last stays null and
        // every wanted clock bit comes due.
        if (timestamp != Long.MIN_VALUE) {
            // The later of the two times wins. Example: timestamp 10:59:58, lastRequest 11:00:01
            // and now 11:00:02 make only the second due, since 11:00:01 and 11:00:02 share minute
            // and hour.
            long lastMillis = lastRequest == null ? timestamp : Math.max(timestamp, lastRequest.getMillis());
            last = new DateTime(lastMillis);
        }
        addTimeFlags(context, wanted, now, last);
        // Comes after the flags are computed, because they must be measured from the old
        // timestamp; the next refresh then measures from now.
        setTimestamp(now.getMillis());
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // The frozen marker and the timestamp are ignored, so a new empty set equals NONE.
        return o instanceof UpdateFlags && ((UpdateFlags) o).bits == bits;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds both halves of the long, agreeing with equals.
        return Long.hashCode(bits);
    }

    /** The bits in hex, e.g. "UpdateFlags[0x40]". */
    @NonNull
    @Override
    public String toString() {
        // Example: FLAG_UPDATE_CLOCK prints UpdateFlags[0x38]; a set holding the force bit prints
        // sixteen hex digits, starting with 8.
        return "UpdateFlags[0x" + Long.toHexString(bits) + "]";
    }
}
