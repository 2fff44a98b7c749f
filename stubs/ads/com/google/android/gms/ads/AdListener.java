/*
 * Stand-in for the Google Mobile Ads SDK (see MobileAds): the callbacks the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The code the real SDK reports when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    /** Tells the listener on the main thread, as the real SDK does, that no ad came. */
    static void reportNoFill(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
