/*
 * Reads a module's stored touch events for the version 8 step; the result is a deep copy or a new
 * empty array, so changing it never alters settings.
 */
package upgrade;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.JsonUtils;

/**
 * Brings the touch events stored in a module's settings to the current format, for presets saved
 * by older versions.
 */
public final class TouchEventsUpgrader {

    /**
     * Holds only a static helper; the private constructor keeps instances from being made.
     */
    private TouchEventsUpgrader() {
    }

    /**
     * @return the touch events of the given module settings in the version 8 format: the stored
     * array (already in that shape), or an empty one when there is none
     */
    @NonNull
    public static JsonArray upgradeToV8(@NonNull JsonObject settings) {
        JsonArray stored = JsonUtils.getJsonArray(settings, RenderModule.PREF_EVENTS);
        return stored != null ? stored.deepCopy() : new JsonArray();
    }
}
