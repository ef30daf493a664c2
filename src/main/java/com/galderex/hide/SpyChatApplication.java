/*
 * Sets up process-wide services once, when the app process starts. onCreate first stores the
 * instance behind applicationInstance, then starts Firebase, installs a shared Picasso instance
 * and initialises preferences and the more-apps list. It then starts the ad networks, registers
 * the screen-unlock receiver and creates the analytics object. The static instance is stored first
 * because the receiver registration and the ad-cache callback both reach the application through
 * applicationInstance. Activities call back into this class for analytics trackers and to load a
 * banner into their own containers.
 */
package com.galderex.hide;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.multidex.MultiDexApplication;

import com.galderex.hide.utils.AdMob;
import com.galderex.hide.utils.LifeCycleCallbackClass;
import com.galderex.hide.utils.LocalPreferenceManager;
import com.galderex.hide.utils.Singlton;
import com.galderex.hide.utils.Utilities;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SpyChatApplication extends MultiDexApplication {
    /**
     * Stays null until the framework creates the application and onCreate stores it here.
     */
    private static SpyChatApplication spyChatApplication;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ImageView ourAppsAds;
    private AdView fbAdview;
    /**
     * Single receiver shared across the whole process. initSettingAndAds registers it for the
     * unlock broadcast.
     */
    private static RestartServiceReceiver userPresentBroadcastReceiver = new RestartServiceReceiver();

    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;
    private boolean isAdLoaded = false;

    @Override
    public void onCreate() {
        super.onCreate();
        spyChatApplication = this;

        // initialize firebase SDK
        FirebaseApp.initializeApp(this);
        // setSingletonInstance throws IllegalStateException once a global Picasso exists. The
        // catch swallows it, so the first instance stays in place.
        try {
            File httpCacheDirectory = new File(getCacheDir(), "picasso-cache");
            Picasso picasso = new Picasso.Builder(getApplicationContext()).build();
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException e) {
            // singleton instance already set
        }

        LocalPreferenceManager.getInstance().initialise(this);
        Singlton.getInstance(this).initMoreApps(this);

        initSettingAndAds();

        // sAnalytics must be set before getDefaultTracker runs, because that method calls
        // newTracker on it.
        sAnalytics = GoogleAnalytics.getInstance(this);

        // Now initialize Adapp.tr
        AdMob.get().configureAATAds();
    }

    synchronized public Tracker getDefaultTracker() {
        // The tracker is created lazily on the first call and reused after that. The method is
        // synchronized, so two threads cannot each create one.
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker("YOUR_GA_TRACKING_ID");
        }
        return sTracker;
    }

    public void initSettingAndAds() {
        AudienceNetworkAds.initialize(this);

        initAllAds();

        registerActivityLifecycleCallbacks(new LifeCycleCallbackClass());

        Utilities.countAppOpen();

        try {
            // Unregistering first stops a repeated call from registering the same receiver twice.
            // On the first call unregisterReceiver throws because nothing is registered, and the
            // empty catch ignores that.
            applicationInstance().unregisterReceiver(userPresentBroadcastReceiver);
        } catch (Exception e) {
        }
        try {
            IntentFilter filter = new IntentFilter();
            // ACTION_USER_PRESENT is broadcast when the user gets past the keyguard after the
            // device wakes.
            filter.addAction(Intent.ACTION_USER_PRESENT);
            applicationInstance().registerReceiver(userPresentBroadcastReceiver, filter);
        } catch (Exception e) {
        }
    }

    public void initIrcSrc(Activity activity) {
        // Needs an Activity rather than the application context. It starts all three ad units:
        // interstitial, banner and rewarded video.
        IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER, IronSource.AD_UNIT.REWARDED_VIDEO);
    }

    private void initAllAds() {
        // The callback runs when the Mobile Ads SDK finishes starting. Ads are cached only at that
        // point, with the static application instance as the context.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Mobile Ads SDK is ready, cache ads now
                AdMob.get().cacheAdsIfRequired(spyChatApplication);
            }
        });
    }


    private void initAds() {
    }

    public void setTrackerScreenName(String screenName, Activity activity) {
        // The first call fills the field through getGlobalTracker. The second check makes the
        // method return quietly if the field is still null.
        if (mFirebaseAnalytics == null) {
            getGlobalTracker();
        }
        if (mFirebaseAnalytics == null) return;
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    synchronized public FirebaseAnalytics getGlobalTracker() {
        // Fetches the instance on every call and stores it in the field that setTrackerScreenName
        // reads.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        return mFirebaseAnalytics;
    }

    public static SpyChatApplication applicationInstance() {
        return spyChatApplication;
    }

    /**
     * Puts a new 50dp-high Audience Network banner into the given container and loads it. It runs on
     * every resume, so the banner from before is taken out first.
     */
    public void loadAd(RelativeLayout l) {
        l.removeAllViews();
        // The ad unit id comes from a string resource. Each call replaces fbAdview, so the field
        // holds only the newest banner.
        fbAdview = new AdView(this, getString(R.string.facebook_banner_ad_id), AdSize.BANNER_HEIGHT_50);
        l.addView(fbAdview);
        fbAdview.loadAd();
    }
}
