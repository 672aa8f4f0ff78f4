package org.lansaza.lib.parser;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.UpdateFlags;

public class ParserState {

    /**
     * Public and non-final, so any caller can reassign it.
     */
    public static String NO_FETCH_KEY = "org.lansaza.content.no_fetch";
    private final KContext context;
    private final UpdateFlags updateFlags;
    private final FeatureFlags featureFlags;
    private final HashSet<String> fetched;
    private final ArrayList<ParsedError> errors;
    private final String id;
    private double randomSeed = 0;
    private HashMap<String, String> stringCache;
    private HashMap<String, Object> objectCache;
    private HashMap<String, Integer> retryCounts;

    /**
     * fetched, updateFlags and featureFlags may be null; methods that write to them without a
     * check will throw in that case.
     */
    public ParserState(@NonNull KContext context, @Nullable UpdateFlags updateFlags, @Nullable FeatureFlags featureFlags, @Nullable HashSet<String> fetched) {
        this.id = UUID.randomUUID().toString();
        this.context = context;
        this.updateFlags = updateFlags;
        this.featureFlags = featureFlags;
        this.fetched = fetched;
        reset();
        // Errors are collected only in preview contexts; elsewhere addError does nothing and
        // getErrors returns a fresh empty list.
        if (context.isPreview()) {
            errors = new ArrayList<>();
        } else {
            errors = null;
        }
    }

    public void addError(Exception e) {
        if (errors != null) {
            errors.add(new ParsedError(null, e));
        }
    }

    public void addError(String data, Exception e) {
        if (errors != null) {
            errors.add(new ParsedError(data, e));
        }
    }

    /**
     * Throws NullPointerException when the state was built without feature flags.
     */
    public void updateFeatures(int flags) {
        featureFlags.add(flags);
    }

    public void markFetched(String key) {
        if (fetched != null) {
            fetched.add(key);
        }
    }

    // Allows up to four attempts per key until the counter is reset
    public boolean shouldRetry(String key) {
        if (retryCounts == null) {
            retryCounts = new HashMap<>();
        }
        if (retryCounts.containsKey(key)) {
            // Counts start at 1 and are allowed while they are at most 3 before incrementing, so
            // calls 1 to 4 return true and the fifth returns false.
            if (retryCounts.get(key) > 3) {
                return false;
            } else {
                int runs = retryCounts.get(key);
                retryCounts.put(key, runs + 1);
                return true;
            }
        } else {
            retryCounts.put(key, 1);
            return true;
        }
    }

    public void setTimestamp(long timestamp) {
        // Requires non-null updateFlags, like applyUpdateFlags below.
        updateFlags.add(timestamp);
    }

    public void applyUpdateFlags(UpdateFlags updateFlags) {
        this.updateFlags.merge(updateFlags);
    }

    /**
     * Also called from the constructor, so every state starts with its own random seed. Caches are
     * kept across resets; only retry counts are cleared.
     */
    public void reset() {
        this.randomSeed = Math.random();
        if (retryCounts != null) {
            retryCounts.clear();
        }
    }

    public void clearErrors() {
        if (errors != null) {
            errors.clear();
        }
    }

    public Context getAndroidContext() {
        return context.getAndroidContext();
    }

    /**
     * Keys are lowercased on both store and lookup, so lookups ignore case.
     */
    public Object getObject(String key) {
        if (objectCache == null || key == null) {
            return null;
        } else {
            return objectCache.get(key.toLowerCase());
        }
    }

    @NonNull
    public List<ParsedError> getErrors() {
        // The non-empty list returned is the live internal list, so callers see later additions.
        return errors == null ? new ArrayList<>() : errors;
    }

    @NonNull
    public FeatureFlags getFeatureFlags() {
        return featureFlags == null ? FeatureFlags.EMPTY : featureFlags;
    }

    public Collection<String> getFetched() {
        return fetched;
    }

    public String getId() {
        return id;
    }

    public KContext getKContext() {
        return context;
    }

    public LocaleSettings getLocaleSettings() {
        return LocaleSettings.Companion.getInstance(getAndroidContext());
    }

    public String getString(String key) {
        if (stringCache == null || key == null) {
            return null;
        } else {
            return stringCache.get(key.toLowerCase());
        }
    }

    public double getRandomSeed() {
        return randomSeed;
    }

    @NonNull
    public UpdateFlags getUpdateFlags() {
        return updateFlags == null ? UpdateFlags.EMPTY : updateFlags;
    }

    public Boolean hasObject(String key) {
        // Unlike getObject, the key is not lowercased here, so a mixed-case key reports false even
        // when getObject would find it.
        return objectCache != null && objectCache.containsKey(key);
    }

    public boolean hasUpdateFlags() {
        return this.updateFlags != null;
    }

    public boolean hasRetry(String key) {
        return retryCounts != null && retryCounts.containsKey(key);
    }

    public void removeRetry(String key) {
        if (retryCounts != null) {
            retryCounts.remove(key);
        }
    }

    public void setObject(String key, Object object) {
        // Empty or null keys are silently ignored.
        if (!TextUtils.isEmpty(key)) {
            if (objectCache == null) {
                objectCache = new HashMap<>();
            }
            objectCache.put(key.toLowerCase(), object);
        }
    }

    public void setString(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            if (stringCache == null) {
                stringCache = new HashMap<>();
            }
            stringCache.put(key.toLowerCase(), value);
        }
    }
}
