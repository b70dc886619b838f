// Stand-in for the Mobile Ads native ad view, usable as a layout root.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    /**
     * Registers nothing; the real view binds the ad to its assets.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
