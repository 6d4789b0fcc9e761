/*
 * Converts org.json objects into flat string maps and builds the event JSON that is sent to Unity.
 * jsonToMap walks the keys, recursing into nested objects and arrays and merging their entries
 * into one map through setMap.
 */
package com.elvano.unity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：H5SDKUtils工具类
 */
public class H5SDKUtils {
    public static final Map<String, String> jsonToMap(final JSONObject object) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object value = object.get(key);
                if (value instanceof String) {
                    map.put(key, (String) value);
                } else if (value instanceof JSONObject) {
                    // Nested keys are merged at the top level with no prefix, so a nested "id" and
                    // an outer "id" overwrite each other in iteration order. Empty objects add
                    // nothing.
                    if (((JSONObject) value).keys().hasNext()) {
                        map = setMap(jsonToMap((JSONObject) value), map);
                    }
                } else if (value instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) value;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element must be a JSONObject. Otherwise the JSONException skips the
                        // rest of this array and moves on to the next key.
                        JSONObject element = jsonArray.getJSONObject(i);
                        if (element.keys().hasNext()) {
                            map = setMap(jsonToMap(element), map);
                        }
                    }
                } else {
                    // Numbers, booleans and other values become text, for example 5 becomes "5"
                    // and true becomes "true".
                    map.put(key, value + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
    public static Map<String, String> setMap(final Map<String, String> newMap, Map<String, String> oldMap) {
        // A null oldMap starts a new map. On duplicate keys, newMap's value wins.
        if (oldMap == null) {
            oldMap = new HashMap<>();
        }
        for (String key : newMap.keySet()) {
            oldMap.put(key, newMap.get(key));
        }
        return oldMap;
    }

    public static String generateH5SDKCallBackJson(String eventName, String data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventname", eventName);
            jsonObject.put("data", data);
            return jsonObject.toString();
        } catch (JSONException e) {

        }
        // Reached only if building the object throws, so callers then get an empty string instead
        // of JSON.
        return "";
    }
}
