/*
 * Plain stand-in for the StartApp ad SDK, an ad service that is not rebuilt here:
 * it reaches no network and shows no ad.
 */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.view.View;

/**
 * An empty banner view.
 */
public class Banner extends View {
    public Banner(Context context) {
        super(context);
    }
}
