/*
 * Fills a given container with an ad as soon as it is constructed. It first inflates a native ad
 * layout into the container, makes it white and full width with 16dp side padding, and hands its
 * holder to NativeAdsHandler. If any of those steps throws, it instead adds a 50dp Facebook banner
 * to the container and loads it. findFbBannerViewsAndLoadAd renders a given native banner ad at
 * 100dp height onto a LinearLayout.
 */
package com.galderex.hide.applock.helpers;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.utils.AdViewHolder;
import com.galderex.hide.utils.NativeAdsHandler;
import com.galderex.hide.utils.Utilities;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

public class LockScreenAdsHelper {

    private Context context;

    private LinearLayout adContainer;


    public LockScreenAdsHelper(Context context, LinearLayout adContainer) {
        this.context = context;
        this.adContainer = adContainer;
        adHandler();
    }

    private void adHandler() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a root attaches the layout and returns the root, so adLayout is the
            // container itself and the padding below lands on the container.
            View adLayout = layoutInflater.inflate(R.layout.native_ad_layout, adContainer);
            adLayout.setVisibility(View.VISIBLE);
            LinearLayout adRootLayout = adLayout.findViewById(R.id.adRootLayout);
            adRootLayout.setBackgroundColor(Color.WHITE);
            adRootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            int px = Utilities.dpToPx(16, context);
            adLayout.setPadding(px, 0, px, 0);
            AdViewHolder ad = new AdViewHolder(adLayout);
            NativeAdsHandler.getInstance().setAdForView(ad, null);
        } catch (Exception e) {
            loadBannerAd();
        }
    }

    private void findFbBannerViewsAndLoadAd(View adView, NativeBannerAd fbNativeBannerAd) {
        try {
            // A ClassCastException from the LinearLayout cast below, or any render error, is
            // swallowed and nothing is added.
            adView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            int color = Color.parseColor("#FCFCFC");
            NativeAdViewAttributes attributes = new NativeAdViewAttributes()
                    .setBackgroundColor(color)
                    .setTitleTextColor(Color.BLACK);
            View bannerView = NativeBannerAdView.render(SpyChatApplication.applicationInstance(), fbNativeBannerAd, NativeBannerAdView.Type.HEIGHT_100, attributes);
            ((LinearLayout) adView).addView(bannerView);
        } catch (Exception ignore) {
        }
    }

    private void loadBannerAd() {
        try {
            // The banner uses the application context and the ad unit id from string resources,
            // not the helper's context.
            AdView adView = new AdView(SpyChatApplication.applicationInstance(), SpyChatApplication.applicationInstance().getResources().getString(R.string.facebook_banner_ad_id), AdSize.BANNER_HEIGHT_50);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Load failures are only logged; the empty banner view stays in the container.
                    Log.e("banner ", "Error");

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("ad loaded ", "loaded");
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            // Without a container the banner is still loaded but never shown.
            if (adContainer != null)
                adContainer.addView(adView);
            adView.loadAd();
        } catch (Exception ignore) {
        }
    }
}
