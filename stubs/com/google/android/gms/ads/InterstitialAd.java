// Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt here: only named by a field of MainActivity.
package com.google.android.gms.ads;

public class InterstitialAd {
}
