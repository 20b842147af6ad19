/*
 * Stand-in for the outside JSON library com.velnelia.json, which can't be had here.
 * It hands the work on to Android's org.json.
 */
package com.velnelia.json;

public class JSONObject {
    final org.json.JSONObject json;

    public JSONObject(String text) {
        try {
            json = new org.json.JSONObject(text);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject(String name) {
        try {
            return new JSONObject(json.getJSONObject(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray getJSONArray(String name) {
        try {
            return new JSONArray(json.getJSONArray(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(String name) {
        try {
            return json.getString(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * The names in the object's order, or null for an empty object.
     */
    public JSONArray names() {
        org.json.JSONArray names = json.names();
        return names == null ? null : new JSONArray(names);
    }

    public int length() {
        return json.length();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
