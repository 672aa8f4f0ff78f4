/*
 * Streams the members of one module's settings object into a JsonWriter whose enclosing object the
 * caller has already opened. It is a static-only helper. Keys in removeKeys are always skipped.
 * Unless hidden values are wanted, null values and empty objects or arrays under "internal_" keys
 * are dropped too. Each kept value is serialized by the app's shared Gson.
 */
package org.lansaza.lib.render;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.KContext;

/**
 * Writes the settings of one module as JSON members (the caller opens and closes the object).
 */
public final class RenderModuleSettingsWriter {

    /**
     * The private constructor keeps the helper from being instantiated.
     */
    private RenderModuleSettingsWriter() {
    }

    /**
     * Writes every setting not in removeKeys. Without includeHidden, null values and empty
     * internal objects and arrays (toggles, globals, formulas with nothing set) are left out.
     *
     * @param kContext the context of the module
     */
    public static void write(@Nullable KContext kContext, @Nullable JsonObject settings, @NonNull JsonWriter out,
                             @NonNull Set<String> removeKeys, boolean includeHidden) throws IOException {
        // Null settings write no member, leaving the caller's object empty.
        if (settings == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : settings.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            // removeKeys applies even when includeHidden is true.
            if (removeKeys.contains(key)) {
                continue;
            }
            if (!includeHidden && isEmpty(key, value)) {
                continue;
            }
            // The name must be written before the value, and Gson then writes the whole element,
            // nested members included, straight into the same writer.
            out.name(key);
            AppContext.getGson().toJson(value, out);
        }
    }

    /**
     * Examples: "internal_toggles": {} is empty, "color": {} is not because the key lacks the
     * prefix, and "internal_x": 0 is not because it is neither an object nor an array.
     */
    private static boolean isEmpty(String key, @Nullable JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return true;
        }
        if (!key.startsWith("internal_")) {
            return false;
        }
        return (value.isJsonObject() && value.getAsJsonObject().size() == 0)
                || (value.isJsonArray() && value.getAsJsonArray().size() == 0);
    }
}
