/*
 * Reads a module's stored animations array for two format steps and returns a deep copy, so the
 * caller can change the result without touching settings, or a new empty array when none is
 * stored.
 */
package upgrade;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.JsonUtils;

/**
 * Brings the animations stored in a module's settings to the current format, for presets saved by
 * older versions.
 */
public final class AnimationsUpgrader {

    /**
     * Holds only static helpers; the private constructor keeps instances from being made.
     */
    private AnimationsUpgrader() {
    }

    /**
     * @return the animations of the given module settings in the version 6 format: the stored
     * array (already in that shape), or an empty one when there is none
     */
    @NonNull
    public static JsonArray upgradeToV6(@NonNull JsonObject settings) {
        return storedAnimations(settings);
    }

    /**
     * @return the animations of the given module settings in the version 9 format: the stored
     * array (already in that shape), or an empty one when there is none
     */
    @NonNull
    public static JsonArray upgradeToV9(@NonNull JsonObject settings) {
        // Shares storedAnimations with upgradeToV6, so both steps give equal results for the same
        // settings.
        return storedAnimations(settings);
    }

    private static JsonArray storedAnimations(JsonObject settings) {
        JsonArray stored = JsonUtils.getJsonArray(settings, RenderModule.PREF_ANIMATIONS);
        return stored != null ? stored.deepCopy() : new JsonArray();
    }
}
