/*
 * Reads and writes Gson trees leniently. The getters return a default or null when the object is
 * null, the member is absent or it has the wrong type, logging a warning in the last case, so
 * callers need not catch the usual cast errors. The put helpers leave a member out for null, empty
 * or default values. Merging, key pruning, file reading and plain parse/write through the shared
 * Gson round it out.
 */
package org.lansaza.lib.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;

public class JsonUtils {
    private static final String TAG = AppLog.tagFor(JsonUtils.class);
    /**
     * null removes the key rather than storing a JSON null. Any other type is stored as its
     * toString text, so an enum or a Character becomes a string.
     */
    public static void putValue(@NonNull JsonObject jsonObject, @NonNull String key, @Nullable Object value) {
        if (value == null) {
            jsonObject.remove(key);
        } else if (value instanceof JsonElement) {
            jsonObject.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            jsonObject.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            jsonObject.addProperty(key, (Boolean) value);
        } else if (value instanceof String) {
            jsonObject.addProperty(key, (String) value);
        } else {
            jsonObject.addProperty(key, value.toString());
        }
    }

    /**
     * Puts the separator between elements only: ["a",1,true] with "," gives "a,1,true". A null
     * array gives ""; an element with no string form throws, since nothing is caught here.
     */
    public static String joinArray(@Nullable JsonArray jsonArray, String separator) {
        StringBuilder sb = new StringBuilder();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                sb.append(jsonArray.get(i).getAsString());
                if (i < jsonArray.size() - 1) {
                    sb.append(separator);
                }
            }
        }

        return sb.toString();
    }

    /**
     * a is deep-copied and left unchanged. b's members are added over the copy, so on a shared key
     * b wins outright with no nested merge: {x:1,o:{p:1}} with {o:{q:2}} gives {x:1,o:{q:2}}.
     */
    public static JsonObject merge(JsonObject a, JsonObject b) {
        JsonObject result = a.deepCopy();
        for (Map.Entry<String, JsonElement> entry : b.entrySet()) {
            result.add(entry.getKey(), entry.getValue());
        }
        return result;
    }


    /**
     * A string member that parses as a number is accepted, so "2.5" gives 2.5. Text such as "abc"
     * logs a warning and returns defaultValue.
     */
    public static double getDouble(@Nullable JsonObject jsonObject, @NonNull String property, double defaultValue) {
        if (jsonObject != null) {
            JsonElement element = jsonObject.get(property);
            if (element != null) {
                try {
                    return element.getAsDouble();
                } catch (ClassCastException|IllegalStateException|NumberFormatException e) {
                    // -- not an Number
                    AppLog.warnWithCause(TAG, "Unable to get Int from JsonObject", e);
                }
            }
        }
        return defaultValue;
    }

    /**
     * Returns the first declared constant, not null, for a null object, an absent key or any
     * failure, such as "red" for a constant named RED. putEnum omits that same constant when
     * writing, so an omitted member reads back as it.
     */
    public static <T extends Enum<T>> T getEnum(@NonNull Class<T> type, @Nullable JsonObject jsonObject, @NonNull String property) {
        if (jsonObject != null) {
            try {
                JsonElement element = jsonObject.get(property);
                if (element != null) {
                    String val = element.getAsString();
                    return Enum.valueOf(type, val);
                }
            } catch (Exception e) {
                AppLog.warnWithCause(TAG, "Unable to get Enum from JsonObject", e);
            }
        }
        T values[] = type.getEnumConstants();
        return values[0];
    }

    /**
     * A numeric string such as "12" gives 12, while "12.7" is not a valid int string and yields
     * defaultValue after a warning.
     */
    public static int getInt(@Nullable JsonObject jsonObject, @NonNull String property, int defaultValue) {
        if (jsonObject != null) {
            JsonElement element = jsonObject.get(property);
            if (element != null) {
                try {
                    return element.getAsInt();
                } catch (ClassCastException|IllegalStateException|NumberFormatException e) {
                    // -- not an Number
                    AppLog.warnWithCause(TAG, "Unable to get Int from JsonObject", e);
                }
            }
        }
        return defaultValue;
    }

    /**
     * A member that exists but is not an array gives null with a warning, the same result as an
     * absent member, which logs nothing.
     */
    public static JsonArray getJsonArray(@Nullable JsonObject jsonObject, @NonNull String property) {
        if (jsonObject != null) {
            JsonElement element = jsonObject.get(property);
            if (element != null) {
                try {
                    return element.getAsJsonArray();
                } catch (ClassCastException | IllegalStateException e) {
                    // -- not an JsonArray
                    AppLog.warnWithCause(TAG, "Unable to get JsonObject from JsonObject", e);
                }
            }
        }
        return null;
    }

    public static JsonObject getJsonObject(@Nullable JsonObject jsonObject, @NonNull String property) {
        if (jsonObject != null) {
            JsonElement element = jsonObject.get(property);
            if (element != null) {
                try {
                    return element.getAsJsonObject();
                } catch (ClassCastException|IllegalStateException e) {
                    // -- not an JsonObject
                    AppLog.warnWithCause(TAG, "Unable to get JsonObject from JsonObject", e);
                }
            }
        }
        return null;
    }

    public static String getString(@Nullable JsonObject jsonObject, @NonNull String property) {
        return getStringOrDefault(jsonObject, property, null);
    }

    /**
     * Primitives come back as text, so the number 3 gives "3", and objects and arrays come back as
     * JSON text. An explicit JSON null is not a primitive, so it is serialized and returns "null"
     * rather than defaultValue.
     */
    public static String getStringOrDefault(@Nullable JsonObject jsonObject, @NonNull String property, String defaultValue) {
        if (jsonObject != null) {
            JsonElement element = jsonObject.get(property);
            if (element != null) {
                try {
                    if (element.isJsonPrimitive()) {
                        return element.getAsString();
                    } else {
                        return AppContext.getGson().toJson(element);
                    }
                } catch (ClassCastException|IllegalStateException e) {
                    // -- not convertible to a string
                    AppLog.warnWithCause(TAG, "Unable to get String from JsonObject", e);
                }
            }
        }
        return defaultValue;
    }

    /**
     * Removes key from this object before walking its members, so the loop never visits the
     * removed value. It then recurses into every nested object and array at any depth. A primitive
     * or null root is left as is. Only child trees change during the loop, never the map being
     * iterated.
     */
    public static void removeKeyRecursive(@NonNull String key, @NonNull JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();

            object.remove(key);

            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                if (entry.getValue() != null
                        && (entry.getValue().isJsonObject() || entry.getValue().isJsonArray())) {
                    removeKeyRecursive(key, entry.getValue());
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                if (item != null && (item.isJsonObject() || item.isJsonArray())) {
                    removeKeyRecursive(key, item);
                }
            }
        }
    }


    /**
     * Writes nothing for null or for the type's first constant, and leaves any existing member in
     * place. The text is toString, which getEnum reads back with valueOf, so the two match only
     * while toString returns the name.
     */
    public static void putEnum(String modulePropertyName, Enum<?> value, JsonObject moduleObject) {
        if (value != null) {
            Enum defaultValue = value.getClass().getEnumConstants()[0];
            if (value != defaultValue) {
                moduleObject.addProperty(modulePropertyName, value.toString());
            }
        }
    }

    /**
     * Only null and "" are skipped; whitespace-only text such as " " is still written.
     */
    public static void putIfNotBlank(String modulePropertyName, String stringValue, JsonObject moduleObject) {
        if (!StringUtils.isEmpty(stringValue)) {
            moduleObject.addProperty(modulePropertyName, stringValue);
        }
    }

    /**
     * Reads the whole file as text in the platform default charset, then parses it with the shared
     * Gson. Read errors and invalid JSON propagate to the caller.
     */
    public static JsonObject readJsonFile(File jsonFile) throws IOException, JsonSyntaxException {
        return AppContext.getGson().fromJson(FileUtils.readFileToString(jsonFile, Charset.defaultCharset()), JsonObject.class);
    }

    /** Same as {@link #getJsonArray}: the member as an array, or null. */
    public static JsonArray getArray(@Nullable JsonObject jsonObject, @NonNull String property) {
        return getJsonArray(jsonObject, property);
    }

    /** Same as {@link #getJsonObject}: the member as an object, or null. */
    public static JsonObject getObject(@Nullable JsonObject jsonObject, @NonNull String property) {
        return getJsonObject(jsonObject, property);
    }

    /** Same as {@link #getStringOrDefault}: the member as text, or defaultValue. */
    public static String getStringOr(@Nullable JsonObject jsonObject, @NonNull String property, String defaultValue) {
        return getStringOrDefault(jsonObject, property, defaultValue);
    }

    /** json parsed into a type by the shared Gson; null for null or empty text. Throws on invalid JSON. */
    @Nullable
    public static <T> T fromJson(@Nullable String json, @NonNull Class<T> type) {
        return JsonExtensionsKt.parseObject(json, type);
    }

    /** value as JSON text, written by the shared Gson. */
    @NonNull
    public static String toJson(@NonNull Object value) {
        return GsonUtils.getGson().toJson(value);
    }

    /** A JSON array of strings read into an array; empty when the text is empty or not such an array. */
    @NonNull
    public static String[] parseStringList(@Nullable String json) {
        return JsonExtensionsKt.parseStringArray(json);
    }
}
