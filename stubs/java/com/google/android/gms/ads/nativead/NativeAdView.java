// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAdView: a container that keeps its asset views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    /**
     * These views are only stored here, while Google's NativeAdView tracks clicks on them once
     * setNativeAd is called.
     */
    private AdChoicesView adChoicesView;
    private View bodyView;
    private View headlineView;
    private View iconView;
    private View callToActionView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdChoicesView(AdChoicesView adChoicesView) {
        this.adChoicesView = adChoicesView;
    }

    public void setBodyView(View bodyView) {
        this.bodyView = bodyView;
    }

    public void setHeadlineView(View headlineView) {
        this.headlineView = headlineView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }
}
