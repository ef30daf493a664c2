// Stand-in for IronSource's com.ironsource.mediationsdk.IronSource: interstitial and rewarded video ready after load, shown without network.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

public class IronSource {

    public enum AD_UNIT {
        INTERSTITIAL,
        BANNER,
        REWARDED_VIDEO
    }

    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    /**
     * This stub ignores all arguments, whereas the SDK initializes the listed ad units with the
     * app key.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * Loading always succeeds on the next main-loop turn in this stub, so onAdLoadFailed is never
     * called.
     */
    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = true;
                if (interstitialListener != null) {
                    interstitialListener.onAdReady(new AdInfo());
                }
            }
        });
    }

    public static void loadRewardedVideo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAvailable = true;
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onAdAvailable(new AdInfo());
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    /**
     * This stub clears readiness even if nothing was loaded and never calls onAdShowFailed;
     * opened, show succeeded and closed all arrive in one main-loop turn.
     */
    public static void showInterstitial() {
        interstitialReady = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LevelPlayInterstitialListener listener = interstitialListener;
                if (listener != null) {
                    AdInfo adInfo = new AdInfo();
                    listener.onAdOpened(adInfo);
                    listener.onAdShowSucceeded(adInfo);
                    listener.onAdClosed(adInfo);
                }
            }
        });
    }

    public static void showRewardedVideo() {
        rewardedVideoAvailable = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LevelPlayRewardedVideoListener listener = rewardedVideoListener;
                if (listener != null) {
                    AdInfo adInfo = new AdInfo();
                    listener.onAdOpened(adInfo);
                    listener.onAdRewarded(new Placement(), adInfo);
                    listener.onAdClosed(adInfo);
                }
            }
        });
    }
}
