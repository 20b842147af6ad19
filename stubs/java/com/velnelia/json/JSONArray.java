/*
 * Stand-in for the outside JSON library com.velnelia.json, which can't be had here.
 * It hands the work on to Android's org.json.
 */
package com.velnelia.json;

public class JSONArray {
    final org.json.JSONArray json;

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    /**
     * An array of the given values; an object of this library is taken as what it holds.
     */
    public JSONArray(Object[] values) {
        json = new org.json.JSONArray();
        for (Object value : values) {
            if (value instanceof JSONObject) {
                json.put(((JSONObject) value).json);
            } else {
                json.put(value);
            }
        }
    }

    public int length() {
        return json.length();
    }

    public String getString(int index) {
        try {
            return json.getString(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(int index) {
        try {
            return new JSONObject(json.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
