// Stand-in for AddApptr's com.intentsoftware.addapptr.AATKit: placements that have ads without network.
package com.intentsoftware.addapptr;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class AATKit {

    private static Application application;

    public interface Delegate {
        void aatkitObtainedAdRules(boolean fromTheServer);

        void aatkitUnknownBundleId();
    }

    public static void init(AATKitConfiguration configuration) {
        application = configuration.application;
        final Delegate delegate = configuration.delegate;
        if (delegate != null) {
            // This stub reports rules as obtained from the server on the next main-loop turn,
            // whereas the SDK fetches them over the network and can call aatkitUnknownBundleId.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    delegate.aatkitObtainedAdRules(true);
                }
            });
        }
    }

    public static void onActivityPause(Activity activity) {
    }

    public static void onActivityResume(Activity activity) {
    }

    public static FullscreenPlacement createFullscreenPlacement(String name) {
        return new FullscreenPlacement();
    }

    public static NativeAdPlacement createNativeAdPlacement(String name, boolean supportsMainImage) {
        return new NativeAdPlacement();
    }

    public static StickyBannerPlacement createStickyBannerPlacement(String name, BannerPlacementSize size) {
        return new StickyBannerPlacement(application);
    }
}
