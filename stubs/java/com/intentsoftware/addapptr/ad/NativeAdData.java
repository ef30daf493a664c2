// Stand-in for AddApptr's com.intentsoftware.addapptr.ad.NativeAdData: a ready native ad with fixed texts and no icon.
package com.intentsoftware.addapptr.ad;

import android.view.View;
import android.view.ViewGroup;

import com.intentsoftware.addapptr.AdNetwork;

public class NativeAdData {

    public boolean isExpired() {
        return false;
    }

    public boolean isReady() {
        return true;
    }

    public AdNetwork getNetwork() {
        return AdNetwork.ADMOB;
    }

    public String getTitle() {
        return "Sample ad";
    }

    public String getDescription() {
        return "This is a sample ad.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getIconUrl() {
        return null;
    }

    /**
     * This stub does nothing here, whereas the SDK binds these views to the ad for impressions and
     * clicks.
     */
    public void attachToLayout(ViewGroup layout, View mainImageView, View iconView, View callToActionView) {
    }
}
