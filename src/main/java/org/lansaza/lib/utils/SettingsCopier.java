/*
 * A JsonWriter whose output lands in an in-memory StringWriter. JSON written through the usual
 * JsonWriter calls can then be read back with getResult as a parsed Gson tree.
 */
package org.lansaza.lib.utils;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import java.io.StringWriter;

/**
 * A JsonWriter that a module writes its settings copy into (RenderModule.getSettingsCopy), and that
 * gives back what was written as a Gson tree.
 */
public class SettingsCopier extends JsonWriter {

    private final StringWriter buffer;

    public SettingsCopier() {
        this(new StringWriter());
    }

    /**
     * The buffer comes in as a parameter so that one StringWriter is both the writer's sink and
     * the field read later.
     */
    private SettingsCopier(StringWriter buffer) {
        super(buffer);
        this.buffer = buffer;
    }

    /**
     * @return the JSON written so far as a tree, or JsonNull when nothing was written
     */
    @NonNull
    public JsonElement getResult() {
        String json = buffer.toString();
        return json.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(json);
    }
}
