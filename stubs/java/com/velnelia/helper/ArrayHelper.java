/*
 * Stand-in for the outside helper library com.velnelia.helper, which can't be had here.
 */
package com.velnelia.helper;

import com.velnelia.helper.constants.Sort;
import com.velnelia.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ArrayHelper {

    /**
     * A new array of the same strings in the given order.
     */
    public static JSONArray sortByString(JSONArray array, Sort sort) {
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getString(i));
        }
        return sort(values, sort);
    }

    /**
     * A new array of the same objects, ordered by their JSON text.
     */
    public static JSONArray sortByObject(JSONArray array, Sort sort) {
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getJSONObject(i));
        }
        return sort(values, sort);
    }

    private static JSONArray sort(List<Object> values, Sort sort) {
        Collections.sort(values, Comparator.comparing(Object::toString));
        if (sort == Sort.DESC) {
            Collections.reverse(values);
        }
        return new JSONArray(values.toArray());
    }
}
