/*
 * Fills list-row ad slots from the native placement reached through AdMob.get(). When no usable ad
 * is available, it shows a go-premium placeholder that opens GoPremiumActivity. setAdForView binds
 * one ad into an AdViewHolder and then calls preCacheNativeAds. That method runs at most once
 * every 30 seconds and, only when isAdsPurchased is false, reloads the placement on a background
 * thread. NativeAdsCallBack is the click and close interface that FacebookNativeAdsHandler also
 * reports through.
 */
package com.galderex.hide.utils;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.activities.GoPremiumActivity;
import com.galderex.hide.newBilling.NewBillingSingleton;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.intentsoftware.addapptr.AdNetwork;
import com.intentsoftware.addapptr.BannerPlacementLayout;
import com.intentsoftware.addapptr.BannerRequest;
import com.intentsoftware.addapptr.ad.NativeAdData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsHandler  {

    private static final NativeAdsHandler ourInstance = new NativeAdsHandler();

    public static NativeAdsHandler getInstance() {
        return ourInstance;
    }

    private NativeAdsCallBack nativeAdsCallBack;

    private AdLoader admobNativeAdLoader;

    private List<UnifiedNativeAd> mAdmobNativeAds = new ArrayList<>();
    private List<BannerPlacementLayout> mAATBannerInfeed = new ArrayList<>();

    private boolean isMintCacheInProcess = false;


    private int numberOfNativeAdsRequiredForAdmob = 8;
    /**
     * Stored in epoch seconds, not milliseconds.
     */
    private long lastCacheTime = 0;
    private BannerRequest bannerRequest;

    public interface NativeAdsCallBack {
        void onAdClicked();
        void onAdClosed();
    }


    /**
     * Example: with lastCacheTime at 100 and the clock at 125, 25 < 30, so the call returns; at
     * 130 it runs and stores 130. The timestamp is set before the purchase check, so a skipped run
     * still restarts the window.
     */
    public void preCacheNativeAds() {

        // At most one pre-cache run every 30 seconds
        if (System.currentTimeMillis() / 1000 - lastCacheTime < 30) {
            return;
        }

        lastCacheTime = System.currentTimeMillis() / 1000;

        if (!NewBillingSingleton.getInstance(SpyChatApplication.applicationInstance()).isAdsPurchased()) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        preCacheAATAds();
                    }
                }).start();
            } catch (Exception error_val) {
            }
        }

    }

    /**
     * Requests up to ten reloads back to back and stops at the first one the placement refuses;
     * any exception is logged and swallowed.
     */
    public void preCacheAATAds() {
        try {
            if (!NewBillingSingleton.getInstance(SpyChatApplication.applicationInstance()).isAdsPurchased()) {
                for (int attempt = 0; attempt < 10; attempt++) {
                    boolean isLoaded = AdMob.get().nativeAdPlacement.reload();
                    if (!isLoaded) {
                        return;
                    }
                }
            }
       } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }

    /**
     * Returns true at once, leaving the views untouched, when the holder already shows an ad.
     * Otherwise it hides the placeholder and tries to bind an ad. It then either reveals the ad
     * layout or turns the placeholder into a go-premium card whose button and body both open the
     * premium screen, and it requests a pre-cache in both cases.
     */
    public boolean setAdForView(AdViewHolder holder, NativeAdsCallBack nativeAdsCallBack) {
        if (holder.isAlreadyAdPresent()) {
            return true;
        } else {
            holder.getPlaceHolderView().setBackground(null);
            holder.getPlaceHolderView().setVisibility(View.GONE);
        }

        this.nativeAdsCallBack = nativeAdsCallBack;

        boolean isAdPresent = setAATAdForView(holder, 0);

        if (!isAdPresent) {
            holder.getShimmerContainer().stopShimmer();
            holder.getShimmerContainer().setVisibility(View.GONE);
            holder.getAdRootLayout().setVisibility(View.GONE);
            holder.getPlaceHolderView().setVisibility(View.VISIBLE);
            holder.getPlaceHolderTitle().setText(SpyChatApplication.applicationInstance().getText(R.string.go_premium));
            String description = SpyChatApplication.applicationInstance().getText(R.string.no_ads) + ", " + SpyChatApplication.applicationInstance().getText(R.string.access_all_themes) + ", " + SpyChatApplication.applicationInstance().getText(R.string.hide_unlimited_pics_amp_videos);
            holder.getPlaceHolderDescription().setText(description);
            holder.getPlaceHolderImageView().setImageResource(R.drawable.crown_ad);
            holder.getPlaceHolderButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPremium();
                }
            });
            holder.getPlaceHolderView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPremium();
                }
            });
        } else {
            holder.getShimmerContainer().stopShimmer();
            holder.getShimmerContainer().setVisibility(View.GONE);
            holder.getAdRootLayout().setVisibility(View.VISIBLE);
        }

        preCacheNativeAds();

        return isAdPresent;
    }

    /**
     * Fetches up to three ads from the placement: counts 0, 1 and 2 fetch, and count 3 gives up. A
     * null ad ends the search at once, while an expired or not-ready ad triggers the next fetch.
     */
    private boolean setAATAdForView(AdViewHolder holder, int count) {
        // Gives up after three attempts
        if (count + 1 > 3) {
            return false;
        }

        NativeAdData nad = AdMob.get().nativeAdPlacement.getNativeAd();
        if (nad == null) {
            return false;
        }

        boolean isExpire = nad.isExpired();
        boolean isReady = nad.isReady();

        if (isExpire || !isReady) {
            return setAATAdForView(holder, count + 1);
        }

        holder.getAdViewLayout().setVisibility(View.GONE);
        holder.getAdmobNativeAd().setVisibility(View.VISIBLE);

        // Only ADMOB and DFP ads have their asset views registered on the NativeAdView. For other
        // networks the call-to-action button is disabled, but the same views are still filled
        // below.
        if ((nad.getNetwork() == AdNetwork.ADMOB) || (nad.getNetwork() == AdNetwork.DFP)) {

            NativeAdView nativeAdView = holder.getAdmobNativeAd();
            nativeAdView.setAdChoicesView(holder.getAdmobAdChoiceView());
            nativeAdView.setBodyView(holder.getAdmobDescription());
            nativeAdView.setHeadlineView(holder.getAdmobAdTitle());
            nativeAdView.setIconView(holder.getAdmobAppIcon());
            nativeAdView.setCallToActionView(holder.getAdMobButton());

        } else {
            holder.getAdMobButton().setEnabled(false);
        }

        holder.getAdMobAdIndicator().setText(SpyChatApplication.applicationInstance().getText(R.string.promoted));

        String adTitle = nad.getTitle();
        if (adTitle != null) {
            holder.getAdmobAdTitle().setText(adTitle);
            holder.getAdmobAdTitle().setVisibility(View.VISIBLE);
        } else {
            // A missing title, description or button is set INVISIBLE, which keeps its space in
            // the row, while a missing icon is set GONE.
            holder.getAdmobAdTitle().setVisibility(View.INVISIBLE);
        }

        String description = nad.getDescription();
        if (description != null) {
            holder.getAdmobDescription().setText(description);
            holder.getAdmobDescription().setVisibility(View.VISIBLE);
        } else {
            holder.getAdmobDescription().setVisibility(View.INVISIBLE);
        }

        String adbuttonTitle = nad.getCallToAction();
        if (adbuttonTitle == null) {
            holder.getAdMobButton().setVisibility(View.INVISIBLE);
        } else {
            holder.getAdMobButton().setVisibility(View.VISIBLE);
            holder.getAdMobButton().setText(adbuttonTitle);
        }

        String iconUrl = nad.getIconUrl();
        if (iconUrl != null) {
            holder.getAdmobAppIcon().setVisibility(View.VISIBLE);
            // Picasso loads the icon asynchronously, so the image may appear after this method
            // returns.
            Picasso.get().load(iconUrl).into(holder.getAdmobAppIcon(), null);
        } else {
            holder.getAdmobAppIcon().setVisibility(View.GONE);
        }


        // Hands the row's root view and the icon view to the ad data for attachment.
        nad.attachToLayout((ViewGroup) holder.itemView, null, holder.getNativeIconView(), null);
        return true;
    }

    private void openPremium() {
        Intent intent = new Intent(SpyChatApplication.applicationInstance(), GoPremiumActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SpyChatApplication.applicationInstance().startActivity(intent);
    }

    private void checkAndCacheAdmobNativeAd() {
    }


    public void cacheAdMbAds() {
    }


}
