/*
 * Gson adapter that stores a FitnessRequest as an object with two entries: the concrete class's
 * simple name under type, and the request's own fields under data. Reading resolves that name
 * within this adapter's package and deserializes data as that class, so the right subclass, and
 * with it its extractValue and filters, is restored.
 */
package org.lansaza.lib.fitness;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class FitnessRequestGsonAdapter
        implements JsonSerializer<FitnessRequest>,
        JsonDeserializer<FitnessRequest> {
    private final static String TYPE_KEY = "type";
    private final static String DATA_KEY = "data";

    @Override
    public FitnessRequest deserialize(JsonElement jsonRoot, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jsonObject = jsonRoot.getAsJsonObject();
        // A missing type entry throws JsonParseException; a type entry that is not a primitive
        // fails the cast with ClassCastException instead.
        JsonPrimitive prim = (JsonPrimitive) jsonObject.get(TYPE_KEY);
        if (prim == null) {
            throw new JsonParseException("Primitive type not found");
        }
        // Resolved against this adapter's package, e.g. FitnessStepsRequest becomes
        // org.lansaza.lib.fitness.FitnessStepsRequest, so only class names from that package can
        // be restored.
        String fullClassName = String.format("%s.%s", getClass().getPackage().getName(), prim.getAsString());
        Class<?> actualType;
        try {
            actualType = Class.forName(fullClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new JsonParseException(e.getMessage());
        }
        // Gson fills in the fields of the concrete class; transient fields keep their defaults.
        return jsonDeserializationContext.deserialize(jsonObject.get(DATA_KEY), actualType);
    }

    @Override
    public JsonElement serialize(FitnessRequest fitnessRequest, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();
        // The simple name written here is what deserialize joins with the package name, so
        // renaming or moving a subclass breaks stored data.
        jsonObject.addProperty(TYPE_KEY, fitnessRequest.getClass().getSimpleName());
        jsonObject.add(DATA_KEY, jsonSerializationContext.serialize(fitnessRequest));
        return jsonObject;
    }
}
