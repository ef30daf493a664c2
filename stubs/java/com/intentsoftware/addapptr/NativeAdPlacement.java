// Stand-in for AddApptr's com.intentsoftware.addapptr.NativeAdPlacement: each reload readies one native ad.
package com.intentsoftware.addapptr;

import com.intentsoftware.addapptr.ad.NativeAdData;

public class NativeAdPlacement {

    private int readyAds;

    NativeAdPlacement() {
    }

    /**
     * This stub readies an ad at once, whereas the SDK loads one asynchronously.
     */
    public synchronized boolean reload() {
        readyAds++;
        return true;
    }

    public synchronized NativeAdData getNativeAd() {
        if (readyAds == 0) {
            return null;
        }
        readyAds--;
        return new NativeAdData();
    }
}
