// Stand-in for AddApptr's com.intentsoftware.addapptr.FullscreenPlacement: has an ad once auto reload is on.
package com.intentsoftware.addapptr;

public class FullscreenPlacement {

    private boolean hasAd;
    private boolean autoReload;

    FullscreenPlacement() {
    }

    public boolean hasAd() {
        return hasAd;
    }

    public void startAutoReload() {
        autoReload = true;
        hasAd = true;
    }

    public boolean show() {
        if (!hasAd) {
            return false;
        }
        // auto reload fills the placement again after the ad was shown
        hasAd = autoReload;
        return true;
    }
}
