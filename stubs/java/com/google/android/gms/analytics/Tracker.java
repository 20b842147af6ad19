/*
 * Plain stand-in for Google Analytics, an outside service that is not rebuilt here:
 * it records and sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
