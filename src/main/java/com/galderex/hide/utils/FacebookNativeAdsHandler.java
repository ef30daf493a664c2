/*
 * Keeps a process-wide cache of native banner ads in two lists, a primary list of up to five and a
 * backup list of up to three, and hands the ads out one at a time. Loading is chained: each
 * successful load calls the same pre-cache method again until its list is full. A full primary
 * list moves on to filling the backup list, and a primary failure switches to it as well. Only one
 * load runs at a time, guarded by isAdCacheInProcess with a 12-second staleness window.
 * getNativeBannerAd marks each ad it returns as used, and the next call purges used and
 * invalidated ads before searching and topping the cache up.
 */
package com.galderex.hide.utils;

import android.content.Context;
import android.util.Log;

import com.galderex.hide.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FacebookNativeAdsHandler {

    /**
     * Created eagerly, so every caller shares the lists, flags and callback below.
     */
    private static final FacebookNativeAdsHandler ourInstance = new FacebookNativeAdsHandler();

    public static FacebookNativeAdsHandler getInstance() {
        return ourInstance;
    }

    /**
     * Only the callback from the latest getNativeBannerAd call is kept, so a click on any cached
     * ad is reported to that one.
     */
    private NativeAdsHandler.NativeAdsCallBack nativeAdsCallBack;
    /**
     * Holds ads already handed out or found invalidated; loadExpiredAds drains it by removing each
     * entry from the cache lists.
     */
    private List<NativeBannerAd> usedNativeAds = new ArrayList<NativeBannerAd>();
    private List<NativeBannerAd> nativeAds = new ArrayList<NativeBannerAd>();

    private List<NativeBannerAd> nativeBannerAds = new ArrayList<NativeBannerAd>();
    private List<NativeBannerAd> nativeBannerBackupAds = new ArrayList<NativeBannerAd>();

    /**
     * Holds the ad whose load was started last; the invalidation sweeps skip it so a request still
     * in flight is not purged.
     */
    private NativeBannerAd currentNativeAd;
    /**
     * Set when a load starts and cleared by either listener result; together with
     * lastAdProcessInTime (epoch milliseconds) it stops loads from overlapping.
     */
    private boolean isAdCacheInProcess = false;
    private long lastAdProcessInTime = 0;
    private Context context;

    private int maxBannerAdsCache = 5;
    private int maxBannerBackupAdsCache = 3;
    private int maxFullScreenAdsCache = 0;

    /**
     * Counts consecutive backup-load failures. With a limit of 2, the first error triggers one
     * retry and the second error triggers none.
     */
    private int errorCount = 0;
    private int maxErrorCountAllowed = 2;

    private FacebookNativeAdsHandler() {
        AdSettings.clearTestDevices();
    }

    /**
     * Counts every ad added to either list, including ones still loading or already invalidated,
     * so true does not mean getNativeBannerAd will return an ad.
     */
    public boolean isAdPresent() {
        return (nativeBannerAds.size() > 0 || nativeBannerBackupAds.size() > 0);
    }


    public void preCacheNativeBannerBackUpAd(final Context context) {

        // Example: a load started at 1,000 ms and a call at 14,000 ms gives 13,000 > 12,000, so
        // the call goes ahead; a call at 10,000 ms returns.
        if (isAdCacheInProcess) {
            Log.e("hello", "in process");
            final long currnetTime = new Date().getTime();

            // A request still running after 12 seconds is treated as stale
            if (lastAdProcessInTime + (12 * 1000) < currnetTime) {
                Log.e("hello", "in process but timr limit");
                Log.e("hello", "Last ad time " + lastAdProcessInTime);
                Log.e("hello", "Rigth ad time " + new Date().getTime());
            } else {
                return;
            }
            // The stale request is abandoned: the error budget restarts and a new load begins
            // below.
            errorCount = 0;
        }

        if (nativeBannerBackupAds.size() < maxBannerBackupAdsCache) {
            // Ads are built with the first context stored here; later calls only use their own
            // context for the resource lookup.
            if (this.context == null) {
                this.context = context;
            }
            NativeBannerAd newNativeAd = new NativeBannerAd(this.context, context.getResources().getString(R.string.facebook_native_banner_back_up_ad_id));
            currentNativeAd = newNativeAd;

            newNativeAd.setAdListener(null);
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    isAdCacheInProcess = false;
                    // Drops the failed ad so it neither counts toward the limit nor gets handed
                    // out.
                    nativeBannerBackupAds.remove(ad);
                    errorCount++;
                    if (errorCount < maxErrorCountAllowed) {
                        preCacheNativeBannerBackUpAd(context);
                    }
                    Log.e("hello", "preCacheNativeBannerBackUpAd fail");
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    isAdCacheInProcess = false;
                    Log.e("hello", "preCacheNativeBannerBackUpAd pass");
                    errorCount = 0;
                    // Chains the next load; the chain stops once the backup list reaches its
                    // limit.
                    preCacheNativeBannerBackUpAd(context);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("facebook ad ", " preCacheNativeBannerBackUpAd Clicked");
                    try {
                        if (nativeAdsCallBack != null) {
                            nativeAdsCallBack.onAdClicked();
                        }
                    } catch (Exception error_val) {
                        // A callback that throws is dropped so later clicks do not reach it.
                        nativeAdsCallBack = null;
                    }
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                }
            };
            newNativeAd.setAdListener(nativeAdListener);


            isAdCacheInProcess = true;
            lastAdProcessInTime = new Date().getTime();
            Log.e("hello", "started");
            // The ad is added before it loads, so its slot counts toward the limit at once; a
            // later error removes it.
            nativeBannerBackupAds.add(newNativeAd);
            newNativeAd.loadAd();
        }
    }


    public void preCacheNativeBannerAd(final Context context) {

        if (isAdCacheInProcess) {
            Log.e("hello", "in process");
            final long currnetTime = new Date().getTime();

            // A request still running after 12 seconds is treated as stale
            if (lastAdProcessInTime + (12 * 1000) < currnetTime) {
                Log.e("hello", "in process but timr limit");
                Log.e("hello", "Last ad time " + lastAdProcessInTime);
                Log.e("hello", "Rigth ad time " + new Date().getTime());
            } else {
                return;
            }
            errorCount = 0;
        }

        if (nativeBannerAds.size() < maxBannerAdsCache) {
            if (this.context == null) {
                this.context = context;
            }
            NativeBannerAd newNativeAd = new NativeBannerAd(this.context, context.getResources().getString(R.string.facebook_native_banner_ad_id));
            currentNativeAd = newNativeAd;
            newNativeAd.setAdListener(null);
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    isAdCacheInProcess = false;
                    nativeBannerAds.remove(ad);
                    Log.e("hello", " preCacheNativeBannerAd fail");
                    // A primary failure moves on to filling the backup list instead of retrying
                    // the primary unit.
                    preCacheNativeBannerBackUpAd(context);
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    isAdCacheInProcess = false;
                    Log.e("hello", "preCacheNativeBannerAd pass");
                    errorCount = 0;
                    // Keeps loading until five primary ads are queued; after that, the else branch
                    // below starts on the backup list.
                    preCacheNativeBannerAd(context);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("facebook ad ", " preCacheNativeBannerAd Clicked");
                    try {
                        if (nativeAdsCallBack != null) {
                            nativeAdsCallBack.onAdClicked();
                        }
                    } catch (Exception error_val) {
                        nativeAdsCallBack = null;
                    }

                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                }
            };
            newNativeAd.setAdListener(nativeAdListener);


            isAdCacheInProcess = true;
            lastAdProcessInTime = new Date().getTime();
            Log.e("hello", "started");
            nativeBannerAds.add(newNativeAd);
            Log.e("hello", "nativeBannerAds size " + nativeBannerAds.size());
            newNativeAd.loadAd();
        } else if (nativeBannerBackupAds.size() < maxBannerBackupAdsCache) {
            preCacheNativeBannerBackUpAd(context);
        }
    }

    /**
     * Collects invalidated ads from all three lists into usedNativeAds, skipping duplicates and
     * the ad currently loading, so that loadExpiredAds can remove them.
     */
    private void checkAndUpdateInValidateAds() {

        for (NativeBannerAd tempAd : nativeAds) {
            if (tempAd.isAdInvalidated()) {
                if (!usedNativeAds.contains(tempAd) && tempAd != currentNativeAd) {
                    usedNativeAds.add(tempAd);
                }
            }
        }

        for (NativeBannerAd tempAd : nativeBannerAds) {
            if (tempAd.isAdInvalidated()) {
                if (!usedNativeAds.contains(tempAd) && tempAd != currentNativeAd) {
                    usedNativeAds.add(tempAd);
                }
            }
        }

        for (NativeBannerAd tempAd : nativeBannerBackupAds) {
            if (tempAd.isAdInvalidated()) {
                if (!usedNativeAds.contains(tempAd) && tempAd != currentNativeAd) {
                    usedNativeAds.add(tempAd);
                }
            }
        }
    }

    /**
     * Purges the cache, then returns the first loaded, unused ad from the primary list, falling
     * back to the backup list. The returned ad is marked used, so the next call evicts it. Returns
     * null when nothing is ready, for example while every queued ad is still loading.
     */
    public NativeBannerAd getNativeBannerAd(Context context, NativeAdsHandler.NativeAdsCallBack nativeAdsCallBack) {

        this.nativeAdsCallBack = nativeAdsCallBack;

        loadExpiredAds(context);

        for (NativeBannerAd tempAd : nativeBannerAds) {
            if (tempAd.isAdInvalidated()) {
                // An invalidated ad is queued for eviction on the next call; the ad currently
                // loading is left alone.
                if (tempAd != currentNativeAd) {
                    usedNativeAds.add(tempAd);
                }
                continue;
            }
            if (!usedNativeAds.contains(tempAd) && tempAd.isAdLoaded()) {
                usedNativeAds.add(tempAd);
                return tempAd;
            }
        }

        for (NativeBannerAd tempAd : nativeBannerBackupAds) {
            if (tempAd.isAdInvalidated()) {
                if (tempAd != currentNativeAd) {
                    usedNativeAds.add(tempAd);
                }
                continue;
            }
            if (!usedNativeAds.contains(tempAd) && tempAd.isAdLoaded()) {
                usedNativeAds.add(tempAd);
                return tempAd;
            }
        }

        return null;
    }

    /**
     * Clears the in-flight flag and the used list, then starts a fresh chain; ads already in the
     * primary and backup lists stay cached.
     */
    public void clearAdsAndLoad(Context context) {
        this.context = context;
        isAdCacheInProcess = false;
        usedNativeAds = new ArrayList<>();
        nativeAds = new ArrayList<>();
        preCacheNativeBannerAd(context);
    }

    /**
     * Removes every queued ad from the cache lists, leaving usedNativeAds empty, and then tops the
     * cache back up.
     */
    private void loadExpiredAds(Context context) {
        checkAndUpdateInValidateAds();

        while (usedNativeAds.size() > 0) {
            boolean isLoadBackup = false;
            // Always takes index 0 and removes it at the end, so the loop makes one pass per
            // entry.
            NativeAdBase tempAd = usedNativeAds.get(0);
            if (tempAd instanceof NativeBannerAd) {
                isLoadBackup = true;
                nativeBannerAds.remove(tempAd);
            } else {
                nativeAds.remove(tempAd);
            }

            if (isLoadBackup) {
                nativeBannerBackupAds.remove(tempAd);
            }

            usedNativeAds.remove(0);
        }
        preCacheNativeBannerAd(context);
    }
}
