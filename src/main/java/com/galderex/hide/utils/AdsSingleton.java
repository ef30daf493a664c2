/*
 * Keeps one process-wide list of in-house ad models and hands them out in turn.
 * getInstance(Activity) stores the application context and a new OurAdsHelper built on it.
 * setOurAdsWrapper installs a list but ignores null. getOurAd returns the head of the list and
 * moves it to the tail; with a null or empty list it calls loadOurFullScreenAds and returns a
 * fallback ad instead.
 */
package com.galderex.hide.utils;

import android.app.Activity;
import android.content.Context;

import com.galderex.hide.dto.OurAdsModel;

import java.util.ArrayList;

public class AdsSingleton {

  private static final AdsSingleton ourInstance = new AdsSingleton();
  OurAdsModel ifNullModel;
  Context context;

  OurAdsHelper ourAdsHelper;

  ArrayList<OurAdsModel> ourAdsWrapper;

  public static AdsSingleton getInstance(){
    return ourInstance;
  }

  /**
   * Every call replaces the stored context and helper with ones on the Activity's application
   * context, so no Activity is kept.
   */
  public static AdsSingleton getInstance(Activity context){
    ourInstance.context = context.getApplicationContext();
    ourInstance.ourAdsHelper = new OurAdsHelper(context.getApplicationContext());
    return ourInstance;
  }

  private AdsSingleton(){

  }

  public ArrayList<OurAdsModel> getOurAdsWrapper() {
    return ourAdsWrapper;
  }

  public void setOurAdsWrapper(ArrayList<OurAdsModel> ourAdsWrapper) {
    if(ourAdsWrapper != null)

      this.ourAdsWrapper = ourAdsWrapper;

  }

  /**
   * With the list [A, B, C] a call returns A and leaves [B, C, A], so three calls in a row return
   * A, B and C.
   */
  public OurAdsModel getOurAd() {

    if(ourAdsWrapper != null && ourAdsWrapper.size() > 0){
      OurAdsModel ourAdsModel =ourAdsWrapper.get(0);
      // rotate the list so the next call returns the following ad
      ourAdsWrapper.add(ourAdsWrapper.remove(0));
      return ourAdsModel;
    }
    else {
      // The fallback model is built on the first empty-list call and reused on every later one.
      if(ifNullModel == null){
        ifNullModel = new OurAdsModel();
        ifNullModel.setImageUrl("https://ads.example/full-ads/1.jpg");
        ifNullModel.setClickAction("https://play.google.com/store/apps/details?id=com.galderex.hotch");
        ifNullModel.setBtnText("Download");
      }

      loadOurFullScreenAds();

      return ifNullModel;
    }
  }

  public void loadOurFullScreenAds(){
  }

}
