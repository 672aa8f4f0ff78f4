/*
 * Holds the string keys that each animation entry uses for its settings, plus two helpers that
 * reshape a preset's "internal_animations" JSON entry. migrateModeToEase edits each animation
 * object in place, moving a "mode" value under "ease". extractAnimations flattens the same entry
 * into a JsonArray and deletes it from the preset. Once extractAnimations has run, the entry is
 * gone and migrateModeToEase finds nothing, so the migration only takes effect if it runs before
 * extraction.
 */
package app.events;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.lansaza.lib.utils.JsonExtensionsKt;

public class AnimationPrefKeys {
    public static final String FRAGMENT_NAME = "AnimationRListPrefFragment";

    public static final String TYPE = "type";
    public static final String ACTION = "action";
    public static final String RULE = "rule";
    public static final String CENTER = "center";
    public static final String ANCHOR = "anchor";
    public static final String SPEED = "speed";
    public static final String AMOUNT = "amount";
    public static final String ANGLE = "angle";
    public static final String AXIS = "axis";
    public static final String DURATION = "duration";
    public static final String LIMIT = "limit";
    public static final String DELAY = "delay";
    public static final String FILTER = "filter";
    public static final String TRIGGER = "trigger";
    public static final String EASE = "ease";
    public static final String MODE = "mode";
    public static final String FORMULA = "formula";
    public static final String ANIMATOR = "animator";
    public static final String VBARS = "vbars";
    public static final String VBAR_INDEX = "vbaridx";

    // Internal
    public static final String INTERNAL_TOGGLES = "internal_toggles";
    public static final String INTERNAL_FORMULAS = "internal_formulas";

    /**
     * Works on the inner "internal_animations" object, not the whole preset. It returns that inner
     * object, or null when JsonExtensionsKt.getObject finds none.
     */
    public static JsonObject migrateModeToEase(JsonObject preset) {
        JsonObject animations = JsonExtensionsKt.getObject(preset, "internal_animations");
        if (animations != null) {
            // The loop only changes the child objects and never adds or removes entries of
            // animations itself, so iterating its entrySet while editing is sound.
            for (Map.Entry<String, JsonElement> item : animations.entrySet()) {
                // Entries for which getObject yields null, for example non-object values, are left
                // untouched.
                JsonObject obj = JsonExtensionsKt.getObject(animations, item.getKey());
                if (obj != null) {
                    // The copy happens only when mode is present, but the removal runs in every
                    // case, so a stored ease is overwritten by mode. For example, {mode:2, ease:1}
                    // becomes {ease:2}, and {ease:1} stays {ease:1}.
                    if (obj.has(MODE)) {
                        obj.add(EASE, obj.get(MODE));
                    }
                    obj.remove(MODE);
                }
            }
        }
        return animations;
    }

    /**
     * Returns the animations as an array. For an object, its values are added in entry order and
     * the keys are dropped, so {"a":{..},"b":{..}} gives [{..},{..}]. For an array, Gson's
     * getAsJsonArray hands back the same instance. For anything else, including a missing entry,
     * the result is an empty array.
     */
    public static JsonArray extractAnimations(JsonObject preset) {
        JsonArray animations = new JsonArray();

        // Extract animations
        JsonElement internalAnimations = preset.get("internal_animations");
        if (internalAnimations != null && internalAnimations.isJsonObject()) {
            JsonObject obj = internalAnimations.getAsJsonObject();
            if (obj != null) {
                for (Map.Entry<String, JsonElement> item : obj.entrySet()) {
                    animations.add(item.getValue());
                }
            }
        } else if (internalAnimations != null && internalAnimations.isJsonArray()) {
            animations = internalAnimations.getAsJsonArray();
        }

        // Remove the animations entry from the preset
        preset.remove("internal_animations");

        // The entry has already been removed from the preset, so the caller must keep the returned
        // array or write it back to avoid losing the animations.
        return animations;
    }

}
