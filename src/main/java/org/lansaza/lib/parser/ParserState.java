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
import org.lansaza.lib.render.RenderModule;

public class ParserState {

    /**
     * Public and non-final, so any caller can reassign it.
     */
    public static String NO_FETCH_KEY = "org.lansaza.content.no_fetch";
    /**
     * Literal set by the formula editor so functions can tell they run in the editor.
     */
    public static final String EDITOR_MODE = "org.lansaza.parser.editor_mode";
    /**
     * Property that, when set, makes content functions use only what is stored locally, loading
     * nothing.
     */
    public static final String FLAG_STATE_LOCAL = "org.lansaza.parser.local";
    /**
     * Property that, when set, makes content functions reload instead of using their cache.
     */
    public static final String KEY_FORCE_UPDATE = "org.lansaza.parser.force_update";
    private static final java.util.concurrent.atomic.AtomicLong EVAL_COUNTER = new java.util.concurrent.atomic.AtomicLong();
    private final HashMap<String, Object> variables = new HashMap<>();
    private final HashMap<String, String> literals = new HashMap<>();
    private final HashSet<String> active = new HashSet<>();
    private final Requirements requirements = new Requirements();
    private double evalTime;
    private int limit;
    private RenderModule module;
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
        this.evalTime = EVAL_COUNTER.incrementAndGet();
        if (retryCounts != null) {
            retryCounts.clear();
        }
        active.clear();
    }

    /**
     * Marks the key (a global) as being evaluated, guarding against a formula that reads itself.
     *
     * @return true when the key was not being evaluated already (the caller then evaluates it and
     * calls exit), false when it is (a recursion: the caller must not evaluate it)
     */
    public boolean enter(String key) {
        return active.add(key);
    }

    /**
     * Marks the key as no longer being evaluated (after enter).
     */
    public void exit(String key) {
        active.remove(key);
    }

    /**
     * True while the key is being evaluated (between enter and exit, or until the next reset).
     */
    public boolean isActive(String key) {
        return active.contains(key);
    }

    /**
     * Returns the names of the globals the evaluated formulas read, or null when this state was
     * built without a set for them.
     */
    @Nullable
    public Collection<String> getGlobals() {
        return fetched;
    }

    /**
     * Returns the name under which the content requests made by this state's functions are
     * registered (its id), to find their URLs through RequestManager.getContentUrls.
     */
    @NonNull
    public String getContentRequests() {
        return id;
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
        // Like getObject, the key is lowercased here, so lookups ignore case.
        return objectCache != null && key != null && objectCache.containsKey(key.toLowerCase());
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

    /**
     * Returns the stamp of the current evaluation pass; it changes on every reset, so a parser
     * that saw the same stamp may reuse its cached result.
     */
    public double getEvalTime() {
        return evalTime;
    }

    public void resetErrors() {
        clearErrors();
    }

    /**
     * Exposes a value to the expressions under the given name, or removes it when value is null.
     */
    public void setVariable(String name, Object value) {
        if (name == null) {
            return;
        }
        if (value == null) {
            variables.remove(name.toLowerCase());
        } else {
            variables.put(name.toLowerCase(), value);
        }
    }

    /**
     * Returns the value exposed under the name (ignoring case), or null when there is none.
     */
    @Nullable
    public Object getVariable(String name) {
        return name == null ? null : variables.get(name.toLowerCase());
    }

    /**
     * Sets a property that functions read through getProperty (e.g. EDITOR_MODE).
     */
    public void setLiteral(String name, String value) {
        if (name != null) {
            literals.put(name, value);
        }
    }

    /**
     * Returns the property set through setLiteral, or null.
     */
    @Nullable
    public String getProperty(String name) {
        return literals.get(name);
    }

    /**
     * True when this state collects the update and feature flags its functions depend on
     * (it was built with update flags), so functions should register what they use.
     */
    public boolean isTracking() {
        return updateFlags != null;
    }

    public boolean isTrackingUpdates() {
        return isTracking();
    }

    public boolean shouldTrackFlags() {
        return isTracking();
    }

    public boolean isDryRun() {
        return isTracking();
    }

    public boolean isRequirementCheck() {
        return isTracking();
    }

    /**
     * Adds an update flag when tracking; does nothing otherwise.
     */
    public void addFlags(long flags) {
        if (updateFlags != null) {
            updateFlags.add(flags);
        }
    }

    public void addUpdateFlag(long flags) {
        addFlags(flags);
    }

    public void addUpdateFlags(long flags) {
        addFlags(flags);
    }

    public void mergeUpdateFlags(UpdateFlags flags) {
        if (updateFlags != null && flags != null) {
            updateFlags.merge(flags);
        }
    }

    /**
     * Adds a feature flag when the state has feature flags; does nothing otherwise.
     */
    public void addFeatureFlag(int flags) {
        if (featureFlags != null) {
            featureFlags.add(flags);
        }
    }

    public void addFeatureFlags(int flags) {
        addFeatureFlag(flags);
    }

    public void addCategory(int flags) {
        addFeatureFlag(flags);
    }

    public void addFlags(UpdateFlags flags) {
        mergeUpdateFlags(flags);
    }

    public void addUpdateFlag(UpdateFlags flags) {
        mergeUpdateFlags(flags);
    }

    public void addUpdateFlags(UpdateFlags flags) {
        mergeUpdateFlags(flags);
    }

    public void addDataFlags(long flags) {
        addFlags(flags);
    }

    public void addDependencyFlags(long flags) {
        addFlags(flags);
    }

    public boolean isCollecting() {
        return isTracking();
    }

    /**
     * True when the functions should register the watch data they read (complications), that
     * is while tracking.
     */
    public boolean isWatchRequired() {
        return isTracking();
    }

    /**
     * True when evaluating for the editor preview.
     */
    public boolean isPreview() {
        return context.isPreview();
    }

    /**
     * Returns the property set through setLiteral, or null; same as getProperty.
     */
    @Nullable
    public String getFlag(String name) {
        return getProperty(name);
    }

    /**
     * True when a local variable (set with lv) of that name exists.
     */
    public boolean hasLocalVar(String name) {
        return getVariable(name) != null;
    }

    /**
     * Returns the local variable (set with lv) of that name, or null.
     */
    @Nullable
    public String getLocalVar(String name) {
        Object value = getVariable(name);
        return value == null ? null : value.toString();
    }

    /**
     * Sets a local variable, readable by later lv calls and as a literal of that name.
     */
    public void setLocalVar(String name, String value) {
        setVariable(name, value);
    }

    /**
     * Records a requirement (permission or access) that the evaluated functions need: its flags
     * are update flags (music, notifications...), kept with the module's update flags too, where
     * the editor's requirement checks read them.
     */
    public void addRequirement(long flags) {
        requirements.add(flags);
        addFlags(flags);
    }

    @NonNull
    public Requirements getRequirements() {
        return requirements;
    }

    /**
     * Called when content a function asked for has been loaded; a failure is kept as an error of
     * this state (shown in the editor).
     *
     * @param e the load failure, or null when the content loaded
     */
    public void onContentLoaded(@Nullable Exception e) {
        if (e != null) {
            addError(e);
        }
    }

    /**
     * Records the name of a global the template reads.
     */
    public void addGlobalName(String name) {
        markFetched(name);
    }

    /**
     * Sets the number of items a function may return at most; 0 means no limit.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Sets the module being evaluated, or null.
     */
    public void setModule(@Nullable RenderModule module) {
        this.module = module;
    }

    @Nullable
    public RenderModule getModule() {
        return module;
    }

    /**
     * Returns the Android context of the render context.
     */
    public Context getContext() {
        return getAndroidContext();
    }

    public Context getAppContext() {
        return getAndroidContext();
    }

    public KContext getEnvironment() {
        return context;
    }

    public KContext getRenderContext() {
        return context;
    }

    public KContext getBrokerProvider() {
        return context;
    }

    public KContext getBrokers() {
        return context;
    }

    public KContext getBrokerManager() {
        return context;
    }

    public LocaleSettings getLocaleConfig() {
        return getLocaleSettings();
    }

    /**
     * The requirements (permissions, access) that the evaluated functions asked for.
     */
    public static class Requirements {
        private long flags;

        public void add(long flags) {
            this.flags |= flags;
        }

        public long getFlags() {
            return flags;
        }

        /**
         * True when no function asked for a requirement.
         */
        public boolean isSatisfied() {
            return flags == 0;
        }
    }
}
