/*
 * Plain stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here:
 * it reaches no network and shows no ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
