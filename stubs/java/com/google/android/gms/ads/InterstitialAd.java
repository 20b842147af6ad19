/*
 * Plain stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here:
 * it reaches no network and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Never loaded, so never shown.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
