// Stand-in for Google Mobile Ads (AdMob), an ad service that is not rebuilt here: an empty banner that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing; the real AdView fetches an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
