/*
 * Holds an int bit mask that callers OR flags into and test against. hasFlags needs every
 * requested bit set and answers false when either mask is zero, so a mask of 10 has 2 and 10 but
 * not 0.
 */
package org.lansaza.lib.render;

import org.lansaza.lib.AppLog;

public class DrawFlags {
    private static final String TAG = AppLog.tagFor(DrawFlags.class);
    private int flags = 0;

    public static final int FLAG_VALUE_2 = 2;
    public static final int FLAG_VALUE_8 = 8;

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public void clearFlags() {
        this.flags = 0;
    }

    public boolean hasFlags(int flags) {
        return this.flags != 0 && flags != 0 && (this.flags & flags) == flags;
    }

    public boolean isEmpty() {
        return flags == 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DrawFlags && flags == ((DrawFlags) o).flags;
    }
}
