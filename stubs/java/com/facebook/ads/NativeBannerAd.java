// Stand-in for Audience Network's com.facebook.ads.NativeBannerAd.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
    }

    /**
     * Clicks only call onAdClicked here, while Audience Network also opens the ad's destination
     * and logs impressions.
     */
    public void registerViewForInteraction(View view, AdIconView adIconView, List<View> clickableViews) {
        for (View clickableView : clickableViews) {
            if (clickableView != null) {
                clickableView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adListener != null) {
                            adListener.onAdClicked(NativeBannerAd.this);
                        }
                    }
                });
            }
        }
    }
}
