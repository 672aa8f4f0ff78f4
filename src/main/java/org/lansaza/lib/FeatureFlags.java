/*
 * Holds a feature set as one int, where each feature is a bit and a set is the OR of its bits.
 * Instances are mutable, and add and clear return the same object for chaining. The shared NONE
 * constant is built frozen, so any mutation of it throws instead of adding features for every
 * holder. Equality and hashing look only at the bits.
 */
package org.lansaza.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The set of features a preset, module or formula uses (weather, calendar, phone, bluetooth...),
 * kept as bits of an int. Permission checks ask a preset's set whether it needs their feature.
 * <p>
 * {@link #NONE} and {@link #EMPTY} are shared and cannot be changed: mutating them throws.
 */
public class FeatureFlags {

    public static final FeatureFlags NONE = new FeatureFlags(0, true);
    /**
     * Same object as NONE, so it is frozen too.
     */
    public static final FeatureFlags EMPTY = NONE;

    private int flags;
    private final boolean frozen;

    public FeatureFlags() {
        this(0, false);
    }

    public FeatureFlags(int flags) {
        this(flags, false);
    }

    private FeatureFlags(int flags, boolean frozen) {
        this.flags = flags;
        this.frozen = frozen;
    }

    private void checkMutable() {
        if (frozen) {
            throw new UnsupportedOperationException("Shared FeatureFlags constant can't be changed");
        }
    }

    /** Adds the given bits; returns this set. */
    public FeatureFlags add(int flags) {
        checkMutable();
        this.flags |= flags;
        return this;
    }

    /** Adds the features of the other set (nothing for null); returns this set. */
    public FeatureFlags add(@Nullable FeatureFlags other) {
        // A null other returns before checkMutable, so NONE.add((FeatureFlags) null) does not
        // throw, while NONE.add(0) does.
        return other == null ? this : add(other.flags);
    }

    /** Same as {@link #add(FeatureFlags)}. */
    public FeatureFlags addAll(@Nullable FeatureFlags other) {
        return add(other);
    }

    /** Same as {@link #add(FeatureFlags)}. */
    public FeatureFlags merge(@Nullable FeatureFlags other) {
        return add(other);
    }

    /** Removes every feature; returns this set. */
    public FeatureFlags clear() {
        checkMutable();
        this.flags = 0;
        return this;
    }

    /** True if every given bit is set (false for no bits). */
    public boolean hasFlag(int flag) {
        // Example: with flags 0b0110, hasFlag(0b0010) is true, hasFlag(0b0011) is false because
        // bit 0 is missing, and hasFlag(0) is false.
        return flag != 0 && (flags & flag) == flag;
    }

    /** Same as {@link #hasFlag(int)}. */
    public boolean isEnabled(int flag) {
        return hasFlag(flag);
    }

    public boolean isEmpty() {
        return flags == 0;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public boolean equals(Object o) {
        // The frozen marker is ignored, so new FeatureFlags().equals(NONE) is true, and hashCode
        // agrees.
        return o instanceof FeatureFlags && ((FeatureFlags) o).flags == flags;
    }

    @Override
    public int hashCode() {
        return flags;
    }

    /** The bits in hex, e.g. "FeatureFlags[0x80]". */
    @NonNull
    @Override
    public String toString() {
        return "FeatureFlags[0x" + Integer.toHexString(flags) + "]";
    }
}
