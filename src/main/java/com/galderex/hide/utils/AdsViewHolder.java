/*
 * Holds the views of one ad row in a RecyclerView so binding code, such as the loaders in
 * CommonMethods, can fill, show or hide whichever ad source it picks. The three-argument
 * constructor builds a banner AdView and looks up the thumbnail, banner container and native-ad
 * views in the row by id; the one-argument constructor sets none of them. Neither constructor
 * assigns title, adBody, actionCall, adIconView or adChoicesContainer, so their getters return
 * null unless something else in the package sets them.
 */
package com.galderex.hide.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class AdsViewHolder extends RecyclerView.ViewHolder {

  public ViewGroup parent;
  ImageView ourAppsThumbnail;

  /**
   * Starts false; within this class only setAdLoaded changes it.
   */
  boolean isAdLoaded = false;
  AdView adView;

  LinearLayout fbBannerAdView;

  private ConstraintLayout inMobiAdView;
  private AppCompatImageView nativeIconViewMobi;
  private TextView adTitleMobi;
  private TextView adDescMobi;
  private Button adButtonActionMobi;
  private TextView adSponsoredMobi;


  TextView title, adBody;
  Button actionCall;
  AdIconView adIconView;
  RelativeLayout adChoicesContainer;


  Activity activity;
  public AdsViewHolder(View itemView) {
    super(itemView);
  }

  /**
   * The banner AdView is built on the application instance, with the banner id from string
   * resources and a 50-dp height, and is not attached to any layout here.
   */
  public AdsViewHolder(View itemView, Activity activity, ViewGroup parent) {
    super(itemView);
    this.activity = activity;
    this.parent = parent;

    // for facebook
    adView = new AdView(SpyChatApplication.applicationInstance(),
        SpyChatApplication.applicationInstance().getString(R.string.facebook_banner_ad_id),
        AdSize.BANNER_HEIGHT_50);

    // findViewById returns null for any id missing from the inflated row, and the matching getter
    // then returns null.
    ourAppsThumbnail = itemView.findViewById(R.id.our_apps_imgview);
    fbBannerAdView = itemView.findViewById(R.id.fbBannerAdView);
    inMobiAdView = itemView.findViewById(R.id.inMobiAdView);

    nativeIconViewMobi = itemView.findViewById(R.id.native_icon_view);
    adTitleMobi = itemView.findViewById(R.id.native_ad_title);
    adDescMobi = itemView.findViewById(R.id.native_ad_desc);
    adButtonActionMobi = itemView.findViewById(R.id.native_ad_call_to_action);
    adSponsoredMobi = itemView.findViewById(R.id.native_ad_sponsored_label);

  }

  public void setVisibilty(){

  }

  public boolean isAdLoaded() {
    return isAdLoaded;
  }

  public void setAdLoaded(boolean adLoaded) {
    isAdLoaded = adLoaded;
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  public ImageView getOurAppsThumbnail() {
    return ourAppsThumbnail;
  }

  public AdView getAdView() {
    return adView;
  }

  public LinearLayout getFbBannerAdView() {
    return fbBannerAdView;
  }

  public TextView getTitle() {
    return title;
  }

  public TextView getAdBody() {
    return adBody;
  }

  public Button getActionCall() {
    return actionCall;
  }

  public AdIconView getAdIconView() {
    return adIconView;
  }

  public RelativeLayout getAdChoicesContainer() {
    return adChoicesContainer;
  }

  public ConstraintLayout getInMobiAdView() {
    return inMobiAdView;
  }

  public AppCompatImageView getNativeIconViewMobi() {
    return nativeIconViewMobi;
  }

  public TextView getAdTitleMobi() {
    return adTitleMobi;
  }

  public TextView getAdDescMobi() {
    return adDescMobi;
  }

  public Button getAdButtonActionMobi() {
    return adButtonActionMobi;
  }

  public TextView getAdSponsoredMobi() {
    return adSponsoredMobi;
  }
}
