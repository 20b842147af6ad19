/*
 * Stand-in for the outside JSON library com.velnelia.json, which can't be had here.
 * Unchecked, as its callers' catch clauses show; it carries Android's org.json error.
 */
package com.velnelia.json;

public class JSONException extends RuntimeException {
    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
