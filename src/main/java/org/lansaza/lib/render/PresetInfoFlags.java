/*
 * Mutable integer bit set of preset flags, seeded from a PresetInfo or a raw value and widened
 * with addFlags.
 */
package org.lansaza.lib.render;

import org.lansaza.lib.AppLog;

public class PresetInfoFlags {
    public static final int FLAG_NONE = 0;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_EIGHT = 8;

    private static final String LOG_TAG = AppLog.tagFor(PresetInfoFlags.class);
    private int flags = FLAG_NONE;

    protected PresetInfoFlags() {
    }

    public PresetInfoFlags(org.lansaza.api.preset.PresetInfo presetInfo) {
        flags = presetInfo.getFlags();
    }

    protected PresetInfoFlags(int flags) {
        this.flags = flags;
    }

    public PresetInfoFlags addFlags(int newFlags) {
        this.flags |= newFlags;
        return this;
    }

    public void clear() {
        flags = 0;
    }

    /**
     * True only when every bit of checkFlags is set and neither value is zero; with flags 10,
     * hasFlags(2) and hasFlags(10) are true, while hasFlags(6) and hasFlags(0) are false.
     */
    public boolean hasFlags(int checkFlags) {
        return flags != FLAG_NONE && checkFlags != FLAG_NONE && (flags & checkFlags) == checkFlags;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only to another PresetInfoFlags holding the same integer value.
        return obj instanceof PresetInfoFlags && flags == ((PresetInfoFlags) obj).flags;
    }
}
