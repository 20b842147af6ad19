/*
 * Plain stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here:
 * it reaches no network and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty banner view.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
