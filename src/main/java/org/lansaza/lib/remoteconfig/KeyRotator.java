/*
 * Holds an ordered array of key groups built from remote config key lists and walks through them
 * with a cursor. Each group keeps its list of keys and remembers the key it last picked at random.
 * peekValue returns the current group's key, picking one if there is none yet. consumeValue can
 * first drop the current key from its group, then advances the cursor and forces a fresh random
 * pick in the next group. reset moves back to the first group.
 */
package org.lansaza.lib.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Random;

import org.lansaza.lib.AppLog;

/**
 * Rotates through groups of remote config keys, picking a random key
 * from the current group.
 */

public class KeyRotator implements RemoteConfigData {

    private final KeyGroup[] mGroups;
    /**
     * Index into mGroups; it starts at 0, moves forward only in consumeValue, and never goes past
     * the last group.
     */
    private int mCursor = 0;
    private static final String TAG = AppLog.tagFor(KeyRotator.class);

    private KeyRotator(Builder builder) {
        mGroups = builder.groups.toArray(new KeyGroup[0]);
    }

    @Override
    @NonNull
    public synchronized String getGroupId() {
        return mGroups[mCursor].getGroupId();
    }

    @Override
    @Nullable
    public synchronized String consumeValue(boolean excludeFromRemaining) {
        // Once the cursor is on the last group this returns null, and the cursor stays there, so
        // peekValue still returns that group's key.
        if (excludeFromRemaining) {
            mGroups[mCursor].removeCurrent();
        }
        if (mCursor < mGroups.length - 1) {
            mCursor++;
            return mGroups[mCursor].pickKey(true);
        }
        return null;
    }

    @Override
    @Nullable
    public synchronized String peekValue() {
        return (mCursor < mGroups.length) ? mGroups[mCursor].pickKey(false) : null;
    }

    @Override
    public synchronized void reset() {
        mCursor = 0;
    }

    public static class Builder {

        private final ArrayList<KeyGroup> groups = new ArrayList<>();

        public Builder addGroup(String rcKey, String groupId) {
            return addGroupRange(rcKey, groupId, 0, 0);
        }

        /**
         * Groups whose key list has no entry at offset are left out. From offset, every
         * (skip+1)-th key is taken, e.g. ten keys with skip 1 and offset 1 give keys 1, 3, 5, 7
         * and 9.
         */
        public Builder addGroupRange(String rcKey, String groupId, int skip, int offset) {
            String[] keyList = RemoteConfigHelper.getKeyList(rcKey);
            if (keyList.length > offset) {
                KeyGroup group = new KeyGroup(groupId, keyList, skip, offset);
                KeyRotator.getTag();
                group.size();
                groups.add(group);
            }
            return this;
        }

        public KeyRotator build() {
            return new KeyRotator(this);
        }

    }

    private static class KeyGroup {
        private final ArrayList<String> keys = new ArrayList<>();
        private final String groupId;
        @Nullable
        private String currentKey;
        private final Random random = new Random();

        private KeyGroup(String groupId, String[] keyList, int skip, int offset) {
            this.groupId = groupId;
            while (offset < keyList.length) {
                keys.add(keyList[offset]);
                offset += (1 + skip);
            }
        }

        /**
         * Clearing the current key makes the next pickKey choose again, even without forceNew.
         */
        public synchronized void removeCurrent() {
            if (currentKey != null) {
                keys.remove(currentKey);
            }
            currentKey = null;
        }

        @Nullable
        public synchronized String pickKey(boolean forceNew) {
            // With an empty key list, currentKey keeps its old value, which is null after
            // removeCurrent.
            if (forceNew || currentKey == null) {
                if (keys.size() > 0) {
                    currentKey = keys.get(random.nextInt(keys.size()));
                }
            }
            return currentKey;
        }

        @NonNull
        public String getGroupId() {
            return groupId;
        }

        public int size() {
            return keys.size();
        }
    }

    static String getTag() {
        return TAG;
    }

}
