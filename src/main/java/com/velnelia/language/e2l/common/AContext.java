/*
 * Wraps a Context with a string-keyed attribute map. setAttribute replaces any earlier value for a
 * key, and getAttribute returns null for keys never set.
 */
package com.velnelia.language.e2l.common;

import android.content.Context;

import java.util.HashMap;

public class AContext {
    public Context context;
    HashMap<String, Object> contextAttrMap = new HashMap<String, Object>();

    public AContext(Context context) {
        this.context = context;
    }

    public void setAttribute(String key, Object value) {
        contextAttrMap.remove(key);
        contextAttrMap.put(key, value);
    }

    public Object getAttribute(String key) {
        return contextAttrMap.get(key);
    }
}
