// Stand-in for Audience Network's com.facebook.ads.InterstitialAd (the app only asks its state).
package com.facebook.ads;

public class InterstitialAd implements Ad {

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }
}
