/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README, stubs/).
 * It keeps what the app hands it and never has an ad: every load reports onAdFailedToLoad(3),
 * as the real SDK does when no ad is available.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
