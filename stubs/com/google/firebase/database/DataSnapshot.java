// Stand-in for the Firebase Realtime Database (not served here): a location's value, mapped onto classes by their bean property names.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    // Firebase names a boolean property isX by its getter: key "x"
    private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(f -> {
        String name = f.getName();
        boolean bool = f.getType() == boolean.class || f.getType() == Boolean.class;
        return bool && name.length() > 2 && name.startsWith("is") && Character.isUpperCase(name.charAt(2))
                ? Character.toLowerCase(name.charAt(2)) + name.substring(3) : name;
    }).create();
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) children.add(new DataSnapshot(entry.getValue()));
        } else if (value.isJsonArray()) {
            for (JsonElement element : (JsonArray) value) children.add(new DataSnapshot(element));
        }
        return children;
    }

    /**
     * Gson fills fields directly, so getters, setters and a no-argument constructor are not needed
     * here, unlike Firebase's own mapper, which requires them.
     */
    public <T> T getValue(Class<T> valueType) {
        return value.isJsonNull() ? null : GSON.fromJson(value, valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> indicator) {
        Type type = ((ParameterizedType) indicator.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return value.isJsonNull() ? null : GSON.fromJson(value, type);
    }
}
