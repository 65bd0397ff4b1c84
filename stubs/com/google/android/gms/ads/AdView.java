/*
 * Stand-in for the Google Mobile Ads SDK's banner view (see AdRequest): an empty view whose load
 * always fails.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.noFill(adListener);
    }

    public void destroy() {
        adListener = null;
    }
}
