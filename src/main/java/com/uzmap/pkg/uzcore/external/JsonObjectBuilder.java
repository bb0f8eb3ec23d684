package com.uzmap.pkg.uzcore.external;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects values and builds a fresh JSONObject of them on each call of {@link #build()}, so a
 * caller cannot change what the builder holds.
 */
public class JsonObjectBuilder {

    /**
     * Keeps names in the order first put; putting a name again replaces its value.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public JsonObjectBuilder put(String name, Object value) {
        values.put(name, value);
        return this;
    }

    public JSONObject build() {
        return new JSONObject(values);
    }

}
