package com.obvefen.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Iterator;

/**
 * Read-only view of a server JSON object. Absent keys and JSON nulls read as null (0 for ints).
 */
public class JsonWrapper {

    private final JSONObject json;

    public JsonWrapper(JSONObject json) {
        this.json = json;
    }

    public String getString(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public int getInt(String key) {
        return json.optInt(key);
    }

    public JsonWrapper getJsonObject(String key) {
        JSONObject object = json.optJSONObject(key);
        return object != null ? new JsonWrapper(object) : null;
    }

    /**
     * Same as getJsonObject; both names are in use.
     */
    public JsonWrapper getObject(String key) {
        return getJsonObject(key);
    }

    /**
     * Reads an array whose entries are all of the given type, such as String or JSONObject.
     */
    @SuppressWarnings("unchecked")
    public <T> T[] getList(String key, Class<T> type) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }

        T[] list = (T[]) Array.newInstance(type, array.length());
        for (int i = 0; i < list.length; i++) {
            list[i] = type.cast(array.opt(i));
        }
        return list;
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    /**
     * The raw value under key: a String, Number, Boolean, JSONObject or JSONArray, or null.
     */
    public Object getValue(String key) {
        return json.opt(key);
    }

    /**
     * A new copy on each call, so callers cannot change the wrapped object.
     */
    public JSONObject toJSONObject() {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
