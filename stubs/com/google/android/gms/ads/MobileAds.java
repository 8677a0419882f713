// Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt here: it shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing; the real one starts the ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
