/*
 * Keeps one shared ad manager that preloads and shows full-screen ads from AdMob (interstitial and
 * rewarded), an AATKit fullscreen placement, and IronSource (interstitial and rewarded video).
 * cacheAdsIfRequired and cacheAdsIfRequiredWithActivity fill the caches. showInterstitialAd then
 * tries, in order, a rewarded ad when video is asked for, the AdMob interstitial, the AATKit
 * placement and finally IronSource. Dismiss and close callbacks reload their own slot, and they
 * report closes to the single stored InterstitialAdEventHandler on the main thread through
 * informForAdClose. The AATKit placements exist only after configureAATAds has run.
 */
package com.galderex.hide.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.newBilling.NewBillingSingleton;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.intentsoftware.addapptr.AATKit;
import com.intentsoftware.addapptr.AATKitConfiguration;
import com.intentsoftware.addapptr.BannerPlacementSize;
import com.intentsoftware.addapptr.FullscreenPlacement;
import com.intentsoftware.addapptr.NativeAdPlacement;
import com.intentsoftware.addapptr.StickyBannerPlacement;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class AdMob {

    /**
     * Created on the first call to get() without synchronization, then reused for the life of the
     * process.
     */
    private static AdMob instance;
    private InterstitialAd mFacebookInterstitialAd;
    private InterstitialAd mFacebookBackUpInterstitialAd;
    /**
     * Handler from the most recent showInterstitialAd call. Every later close, reward or failure
     * report goes to it, so an earlier caller stops receiving events once a newer one registers.
     */
    private InterstitialAdEventHandler interstitialAdEventHandler;
    /**
     * Set when the AdMob rewarded ad grants its reward, then checked and cleared on dismissal, so
     * a close is reported only for views that earned the reward.
     */
    private boolean isRewardEarned = false;
    /**
     * Loaded AdMob rewarded ad, or null while none is cached. It is cleared on dismissal so that
     * createAndLoadRewardedAd's guard lets the next load through.
     */
    private RewardedAd rewardedAd;

    /**
     * Callbacks for the caller of showInterstitialAd: onAdClosed after a close or granted reward
     * (posted to the main thread), onAdFailedToLoad when no network had an ad ready, and
     * onAATAdShown right after the AATKit placement shows.
     */
    public interface InterstitialAdEventHandler {
        void onAdClosed();
        void onAdFailedToLoad();
        void onAdShown();
        void onAATAdShown();
    }

    /**
     * fullscreenPlacement stays null until configureAATAds runs, and each use in this class checks
     * it for null first.
     */
    public FullscreenPlacement fullscreenPlacement = null;
    public NativeAdPlacement nativeAdPlacement = null;
    public StickyBannerPlacement stickyBannerPlacement = null;

    /**
     * Loaded AdMob interstitial. Null means none is ready, which isAdPresent, showInterstitialAd
     * and the load guard in createAdMobInterstitialAd all rely on. It is cleared as soon as
     * showing starts or fails.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;
    private Context context;

    private String TAG = "admob";

    public static AdMob get(){
        if(instance == null){
            instance = new AdMob();
        }
        return instance;
    }

    /**
     * Must run before any AATKit placement is used. It initializes the SDK with the application
     * context, with consent not required and debug shake off, then creates the three named
     * placements that the other methods read.
     */
    public void configureAATAds() {
        final AATKitConfiguration aatKitConfiguration =  new AATKitConfiguration(SpyChatApplication.applicationInstance());
        aatKitConfiguration.setDelegate(new AATKit.Delegate() {
            @Override
            public void aatkitObtainedAdRules(boolean b) {

            }

            @Override
            public void aatkitUnknownBundleId() {
                
            }
        });
        aatKitConfiguration.setUseDebugShake(false);

        aatKitConfiguration.setConsentRequired(false);

        AATKit.init(aatKitConfiguration);
        fullscreenPlacement = AATKit.createFullscreenPlacement("Fullscreen");
        nativeAdPlacement = AATKit.createNativeAdPlacement("Native", false);
        stickyBannerPlacement = AATKit.createStickyBannerPlacement("Banner", BannerPlacementSize.Banner320x50);
    }

    /**
     * Returns early when Utilities.canShowAdmobAds refuses or an interstitial is already cached,
     * so repeated calls never start a second load.
     */
    public void createAdMobInterstitialAd(){
        if(!Utilities.canShowAdmobAds(SpyChatApplication.applicationInstance())){
            return;
        }
        if(mInterstitialAd != null){
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(SpyChatApplication.applicationInstance(), "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                // The slot is nulled when the ad shows or fails to show, so it counts as empty. On
                // dismissal the guard therefore passes, and a fresh load starts before the close
                // is reported to the handler.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AdMob.this.createAdMobInterstitialAd();
                        informForAdClose();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // After a failed load nothing retries until the next cacheAdsIfRequired or
                // showInterstitialAd call.
                Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Posting to the main looper lets handlers update views even when an ad SDK calls back on
     * another thread. Any exception thrown by the handler is swallowed.
     */
    private void informForAdClose() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (interstitialAdEventHandler != null) {
                        interstitialAdEventHandler.onAdClosed();
                    }
                } catch (Exception e){
                }
            }
        });
    }

    /**
     * Installs the IronSource rewarded-video listener and requests a load. A granted reward is
     * reported to the handler as a close, and the listener is then reinstalled and another video
     * requested straight away.
     */
    public void cacheIronSourceRewards(){
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {

            }

            @Override
            public void onAdUnavailable() {

            }

            @Override
            public void onAdOpened(AdInfo adInfo) {

            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {

            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {

            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                informForAdClose();
                cacheIronSourceRewards();
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {

            }
        });
        IronSource.loadRewardedVideo();
    }

    /**
     * Same guard as the interstitial: skipped when Utilities.canShowAdmobAds refuses or an ad is
     * already cached. A failed load only writes a log entry and leaves rewardedAd null.
     */
    public void createAndLoadRewardedAd(){
        if(!Utilities.canShowAdmobAds(SpyChatApplication.applicationInstance())){
            return;
        }
        if(rewardedAd != null){
            return;
        }
        RewardedAdLoadCallback  adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The slot is cleared before reloading because createAndLoadRewardedAd
                        // returns early while rewardedAd is set. The handler hears of the close
                        // only if a reward was earned, so dismissing early gives no callback.
                        rewardedAd = null;
                        createAndLoadRewardedAd();
                        if(isRewardEarned){
                            informForAdClose();
                            isRewardEarned = false;
                        }
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.e("Robin", loadAdError.toString());
            }
        };
        RewardedAd.load(SpyChatApplication.applicationInstance(), "YOUR_ADMOB_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build(), adLoadCallback);
    }

    /**
     * Runs unconditionally. It re-registers the rewarded listener, sets the interstitial listener
     * and requests an interstitial. Each interstitial close reports to the handler and calls this
     * method again, so both IronSource formats reload.
     */
    public void cacheIronSourceIfRequired(){
        cacheIronSourceRewards();
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {

            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {

            }

            @Override
            public void onAdOpened(AdInfo adInfo) {

            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {

            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {

            }

            @Override
            public void onAdClicked(AdInfo adInfo) {

            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                informForAdClose();
                cacheIronSourceIfRequired();
            }
        });
        IronSource.loadInterstitial();
    }

    /**
     * A background thread is started only to post back to the main looper, so the work runs on the
     * main thread after the current message. It starts AATKit auto-reload when no placement exists
     * or the placement has no ad, refreshes IronSource, then runs cacheAdsIfRequired.
     */
    public void cacheAdsIfRequiredWithActivity(final Activity activity) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (fullscreenPlacement != null) {
                                if (!fullscreenPlacement.hasAd()) {
                                    createInterstitalAdForAAT();
                                }
                            } else {
                                createInterstitalAdForAAT();
                            }
                            cacheIronSourceIfRequired();
                            cacheAdsIfRequired(activity);
                        }
                    });
                }
            }).start();
        } catch (Exception e){
        }
    }

    /**
     * True if a Facebook interstitial is loaded and not invalidated, or if an AdMob interstitial
     * is cached. AATKit, IronSource and rewarded ads are not checked, and fromHome does not change
     * the result.
     */
    public boolean isAdPresent(boolean fromHome) {
        if(mFacebookInterstitialAd != null
                && mFacebookInterstitialAd.isAdLoaded()
                && !mFacebookInterstitialAd.isAdInvalidated()) {
            return true;
        }

        if(mFacebookBackUpInterstitialAd != null
                && mFacebookBackUpInterstitialAd.isAdLoaded()
                && !mFacebookBackUpInterstitialAd.isAdInvalidated()) {
            return true;
        }

        if(mInterstitialAd != null){
            return true;
        }

        return false;
    }

    /**
     * startAutoReload makes the AATKit placement keep fetching on its own. With no placement
     * configured this does nothing, and exceptions from the SDK are ignored.
     */
    public void createInterstitalAdForAAT() {
        try {
            if (fullscreenPlacement != null) {
                fullscreenPlacement.startAutoReload();
            }
        } catch (Exception e){
        }
    }

    /**
     * Stores the application context rather than the argument. Returns without loading when that
     * instance is null or the ads purchase is recorded; otherwise it starts AATKit auto-reload and
     * the AdMob rewarded and interstitial loads.
     */
    public void cacheAdsIfRequired(Context context) {
        this.context = SpyChatApplication.applicationInstance();
        if(this.context == null) {
            return ;
        }

        if(NewBillingSingleton.getInstance(SpyChatApplication.applicationInstance()).isAdsPurchased()) {
            return ;
        }

        createInterstitalAdForAAT();
        createAndLoadRewardedAd();
        createAdMobInterstitialAd();
    }

    /**
     * Registers the handler first, so later close callbacks reach it even when this returns false,
     * and isClicked true skips the purchase check. With isVideoRequired it tries the AdMob
     * rewarded ad, then IronSource video. After that it tries the AdMob interstitial, then AATKit
     * if it has an ad, else the IronSource interstitial, else it calls onAdFailedToLoad. Returns
     * true once a show has started.
     */
    public boolean showInterstitialAd(
            InterstitialAdEventHandler interstitialAdEventHandler,
            Activity activity,
            boolean isClicked,
            boolean fromHome,
            boolean isVideoRequired) {
        this.interstitialAdEventHandler = interstitialAdEventHandler;
        Context context = SpyChatApplication.applicationInstance();
        if(context == null) {
            return false;
        }


        if(!isClicked && NewBillingSingleton.getInstance(SpyChatApplication.applicationInstance()).isAdsPurchased()) {
            return false;
        }

        // Loads complete asynchronously, so this reload serves later requests, not the decision
        // made below.
        if(rewardedAd == null){
            createAndLoadRewardedAd();
        }

        // Refills the interstitial caches on the main thread after this method returns. The
        // choices below read the current cache state, not the outcome of these loads.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(mInterstitialAd == null){
                                createAdMobInterstitialAd();
                            }
                            if (fullscreenPlacement != null) {
                                if (!fullscreenPlacement.hasAd()) {
                                    createInterstitalAdForAAT();
                                }
                            } else {
                                createInterstitalAdForAAT();
                            }

                            if (!IronSource.isInterstitialReady()) {
                                cacheIronSourceIfRequired();
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e){
        }

        // Example: isVideoRequired is true, no AdMob rewarded ad is cached and an IronSource video
        // is ready. The IronSource video shows and this returns true; the handler hears of it
        // through onAdRewarded only if the reward is granted.
        if(isVideoRequired) {
            if(rewardedAd != null){
                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        isRewardEarned = true;
                    }
                });
                return true;
            } else if (IronSource.isRewardedVideoAvailable()) {
                IronSource.showRewardedVideo();
                return true;
            }
        }

        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
            return true;
        } else {

            // If hasAd is true but show() fails, control falls through to return false without
            // calling onAdFailedToLoad.
            if (fullscreenPlacement != null && fullscreenPlacement.hasAd()) {
                if (fullscreenPlacement.show()) {
                    if (interstitialAdEventHandler != null) {
                        this.interstitialAdEventHandler.onAATAdShown();
                    }
                    return true;
                }
            } else {
                boolean success = false;
                if(IronSource.isInterstitialReady()) {
                    success = true;
                    IronSource.showInterstitial();
                } else {
                    if(interstitialAdEventHandler != null){
                        interstitialAdEventHandler.onAdFailedToLoad();
                    }
                }

                return success;
            }
        }

        return false;
    }

    public void createRewardsAdForAAT() {
    }

    /**
     * Adds one to the stored impression count and records the current time as the last impression;
     * canShowAdmobAds reads both values.
     */
    private void increaseAdmobImpressionCount() {
        long countAdmob = numberOfImpressionForAdmob() + 1;
        LocalPreferenceManager.getInstance().setPreference("impression_admob", countAdmob);
        LocalPreferenceManager.getInstance().setPreference("last_impression", System.currentTimeMillis());
    }

    private long lastImpressionTime(){
        return LocalPreferenceManager.getInstance().getLongPreference("last_impression");
    }

    private long numberOfImpressionForAdmob() {
        return LocalPreferenceManager.getInstance().getLongPreference("impression_admob");
    }

    private long numberOfClickForAdmob() {
        return LocalPreferenceManager.getInstance().getLongPreference("click_admob");
    }

    private void increaseAdmobClickCount() {
        long clickCount = numberOfClickForAdmob() + 1;
        LocalPreferenceManager.getInstance().setPreference("click_admob", clickCount);
    }

    /**
     * Defaults to normal when nothing is stored. The values written in this class are normal,
     * limited and blocked.
     */
    private String getAdmobStatus() {
        return LocalPreferenceManager.getInstance().getStringPreference("admob_status", "normal");
    }

    private void updateAdmobCurrentStatus(String adStatus) {
        LocalPreferenceManager.getInstance().setPreference("admob_status", adStatus);
    }

    private long lastSyncTime() {
        return LocalPreferenceManager.getInstance().getLongPreference("admob_last_sync_time");
    }

    // Blocks or limits AdMob ads depending on the stored click-through rate
    private boolean canShowAdmobAds() {
        // Blocked outright when the installer check fails or no device id is available.
        if(!Utilities.verifyInstallerId(SpyChatApplication.applicationInstance()) || Utilities.deviceId() == null){
            updateAdmobCurrentStatus("blocked");
            return false;
        }
        long admobClickCount = numberOfClickForAdmob();
        long admobImpressionCount = numberOfImpressionForAdmob();

        // With no clicks recorded the state is normal, whatever the impression count.
        if(admobClickCount == 0){
            updateAdmobCurrentStatus("normal");
            return true;
        }

        // Blocks when there are more than five impressions and clicks exceed impressions minus
        // two. For example, 10 impressions with 9 clicks blocks, while 10 impressions with 8
        // clicks does not.
        if(admobImpressionCount > 5 && admobImpressionCount - 2 < admobClickCount){
            updateAdmobCurrentStatus("blocked");
            return false;
        }

        // Rate in percent. 3 clicks over 100 impressions gives 3.0, which is above 2, so the state
        // is limited. 30 clicks over 80 impressions gives 37.5, which is blocked because
        // impressions also exceed 20.
        double clickThroughRate = (double) admobClickCount / admobImpressionCount * 100;
        if(clickThroughRate > 2.0){
            if(admobImpressionCount > 20 &&
               clickThroughRate >  30.0){
                updateAdmobCurrentStatus("blocked");
                return false;
            }
            updateAdmobCurrentStatus("limited");
            long currentTimestamp = Calendar.getInstance().getTimeInMillis();
            long lastImpressiomTimeStamp = lastImpressionTime();
            long differenceTime = currentTimestamp - lastImpressiomTimeStamp;
            // In the limited state an ad is allowed only after at least one whole day since the
            // last impression. toDays truncates, so a gap of 23 hours gives 0 and is refused.
            long differenceInDays = TimeUnit.MILLISECONDS.toDays(differenceTime);
            if (differenceInDays > 0) {
                return true;
            } else {
                return false;
            }

        } else {
            updateAdmobCurrentStatus("normal");
            return true;
        }
    }
}
