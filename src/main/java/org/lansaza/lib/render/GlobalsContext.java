/*
 * Declares how globals are found, read and written in a chain of holders. getGlobalVar looks only
 * in this holder, while findVar keeps walking up through getParentGlobals until some holder has
 * the key. The value getters return either evaluated or stored values, and the getGlobal, getValue
 * and getRawValue defaults only delegate, so implementers supply the underlying methods. Changes
 * reach interested parties through GlobalChangeListener with the holder and the key.
 */
package org.lansaza.lib.render;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.UpdateFlags;

/**
 * A holder of global variables (a globals layer: the root or a komponent), read by modules,
 * formulas and touch actions, and written by touch actions, flows and the editor.
 */
public interface GlobalsContext {

    /**
     * Told when a global changes value. A KContext implementing it is told by the globals layers
     * it holds.
     */
    interface GlobalChangeListener {
        /**
         * gc is the holder whose global changed, so a listener told by several layers can tell
         * them apart; GlobalsLayerModule passes the key trimmed and lowercased.
         */
        void onGlobalChanged(GlobalsContext gc, String key);
    }

    /**
     * @return the global with the given key in this holder, or null
     */
    @Nullable
    GlobalVar getGlobalVar(@NonNull String key);

    /**
     * Same as {@link #getGlobalVar(String)}.
     */
    @Nullable
    default GlobalVar getGlobal(@NonNull String key) {
        // An alias only: overriding getGlobalVar changes this too.
        return getGlobalVar(key);
    }

    /**
     * @return the global with the given key here or, when missing, in the holders above; null when
     * none has it
     */
    @Nullable
    GlobalVar findVar(@NonNull String key);

    /**
     * @return true when this holder has a global with the given key
     */
    boolean hasGlobal(@NonNull String key);

    /**
     * @return the globals of this holder, in their editor order
     */
    @NonNull
    GlobalVar[] getGlobalVars();

    /**
     * @return the value of the global, formulas evaluated; null when there is no such global
     */
    @Nullable
    Object getGlobalValue(@NonNull String key);

    /**
     * @return the stored value of the global, formulas not evaluated; null when there is no such
     * global
     */
    @Nullable
    Object getGlobalRawValue(@NonNull String key);

    /**
     * Same as {@link #getGlobalValue(String)}.
     */
    @Nullable
    default Object getValue(@NonNull String key) {
        return getGlobalValue(key);
    }

    /**
     * Same as {@link #getGlobalRawValue(String)}.
     */
    @Nullable
    default Object getRawValue(@NonNull String key) {
        return getGlobalRawValue(key);
    }

    /**
     * Stores a new value for the global and tells the modules using it; nothing happens when there
     * is no such global or the value is the same.
     */
    void setGlobalValue(@NonNull String key, @Nullable Object value);

    /**
     * @return the title of the global, or the key when it has none or does not exist
     */
    @NonNull
    String getDisplayName(@NonNull String key);

    /**
     * @return the updates the value of the global depends on (empty for unknown globals)
     */
    @NonNull
    UpdateFlags getGlobalUpdateFlags(@NonNull String key);

    /**
     * @return the features the value of the global needs (empty for unknown globals)
     */
    @NonNull
    FeatureFlags getGlobalFeatureFlags(@NonNull String key);

    /**
     * @return the globals holder above this one, or null at the top
     */
    @Nullable
    GlobalsContext getParentGlobals();
}
