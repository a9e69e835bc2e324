package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ads SDK (com.facebook.android:audience-network-sdk), with only the member the
 * app calls. It shows no ads and talks to no server: it logs that the app started it.
 */
public final class AudienceNetworkAds {
    private AudienceNetworkAds() {}

    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "initialized for " + context.getPackageName());
    }
}
