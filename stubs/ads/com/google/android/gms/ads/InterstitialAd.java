/*
 * Stand-in for the Google Mobile Ads SDK (see MobileAds): a full-screen ad that never loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdListener.reportNoFill(adListener);
    }

    /** Only called from onAdLoaded, which this stand-in never reports, so there is nothing to show. */
    public void show() {
    }
}
