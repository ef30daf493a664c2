/*
 * Caches, once per recycled row, the views for every kind of native ad a row can show: a generic
 * native layout, a Facebook native layout, an AdMob NativeAdView, a shimmer container and a
 * placeholder card. The constructor looks each view up by id, and the getters hand them to
 * whatever code binds the ad, so lookups are not repeated on each bind. A view whose id is absent
 * from the inflated layout comes back null from findViewById and stays null here.
 */
package com.galderex.hide.utils;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdViewHolder extends RecyclerView.ViewHolder {


    /**
     * Shadows RecyclerView.ViewHolder's own public itemView field with the same view, assigned in
     * the constructor.
     */
    public View itemView;
    private LinearLayout adRootLayout;


    private TextView title, description, adSponsored, callToActionBtn;
    private ConstraintLayout adViewLayout;
    /**
     * Flag the binding code can set to remember that this row already holds an ad. The holder
     * itself only stores it and never reads it.
     */
    private boolean isAlreadyAdPresent = false;




    private NativeAdLayout fbLayoutView;
    private RelativeLayout fbAdChoiceContainer;
    private Button fbCallToActionBtn;
    private TextView fbAdTitle, fbSocialContent, fbSponsoredLabel;
    private LinearLayout fbAdView;
    private AdIconView fbAdIconView;
    private ShimmerFrameLayout shimmerContainer;

    private TextView adMobAdIndicator;
    private Button adMobButton;
    private ImageView admobAppIcon;
    private TextView admobAdTitle;
    private TextView admobDescription;
    private NativeAdView admobNativeAd;
    private AdChoicesView admobAdChoiceView;
    private ImageView placeHolderImageView ;
    private TextView placeHolderDescription;
    private LinearLayout placeHolderView ;
    private TextView placeHolderTitle ;
    private Button placeHolderButton;

    public ImageView getNativeIconView() {
        return nativeIconView;
    }

    private ImageView nativeIconView;

    /**
     * Every lookup runs once here. Nothing checks for null, so callers of the getters must handle
     * a layout that lacks an id.
     */
    public AdViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;

        nativeIconView  = itemView.findViewById(R.id.native_icon_view);
        title = itemView.findViewById(R.id.native_ad_title);
        description = itemView.findViewById(R.id.native_ad_desc);
        adSponsored = itemView.findViewById(R.id.native_ad_sponsored_label);
        callToActionBtn = itemView.findViewById(R.id.native_ad_call_to_action);
        adViewLayout  = itemView.findViewById(R.id.native_ad_layout);



        // Views for the Facebook native ad layout. The call-to-action is a Button, and the title,
        // social context and sponsored label are TextViews.
        fbLayoutView = itemView.findViewById(R.id.fbBannerAdView);
        fbAdChoiceContainer = itemView.findViewById(R.id.ad_choices_container_fb);
        fbCallToActionBtn = itemView.findViewById(R.id.native_ad_call_to_action_fb);
        fbAdTitle = itemView.findViewById(R.id.native_ad_title_fb);
        fbSocialContent = itemView.findViewById(R.id.native_ad_social_context);
        fbSponsoredLabel = itemView.findViewById(R.id.native_ad_sponsored_label_fb);
        fbAdView= itemView.findViewById(R.id.fbAdView);


        // Root of the AdMob native ad; the headline, body, icon, button, indicator and AdChoices
        // views below sit inside the same row layout.
        admobNativeAd = itemView.findViewById(R.id.abmob_native_ad);

        admobAdTitle = itemView.findViewById(R.id.admob_headline);
        admobDescription = itemView.findViewById(R.id.admob_body);
        admobAppIcon = itemView.findViewById(R.id.admob_app_icon);
        adMobButton = itemView.findViewById(R.id.admob_call_to_action);

        adMobAdIndicator = itemView.findViewById(R.id.admob_adIndicator);
        admobAdChoiceView = itemView.findViewById(R.id.admob_adChoice);

        shimmerContainer = itemView.findViewById(R.id.shimmer_view_container);

        adRootLayout = itemView.findViewById(R.id.adRootLayout);

        // Placeholder card views, with their own title, description, image and button, separate
        // from the networks' layouts.
        placeHolderView = itemView.findViewById(R.id.placeHolderAd);
        placeHolderDescription = itemView.findViewById(R.id.placeholderDescription);
        placeHolderTitle = itemView.findViewById(R.id.placeHolderTitle);
        placeHolderImageView = itemView.findViewById(R.id.placeHolderImageView);
        placeHolderButton = itemView.findViewById(R.id.placeHolderButton);
    }

    public NativeAdView getAdmobNativeAd() {
        return admobNativeAd;
    }

    public TextView getAdmobAdTitle() {
        return admobAdTitle;
    }

    public TextView getAdmobDescription() {
        return admobDescription;
    }


    public ImageView getAdmobAppIcon() {
        return admobAppIcon;
    }


    public Button getAdMobButton() {
        return adMobButton;
    }


    public TextView getTitle() {
        return title;
    }

    public TextView getDescription() {
        return description;
    }

    public TextView getAdSponsored() {
        return adSponsored;
    }

    public TextView getCallToActionBtn() {
        return callToActionBtn;
    }

    public ConstraintLayout getAdViewLayout() {
        return adViewLayout;
    }

    /**
     * Replaces only the cached reference; the row's view tree is not changed.
     */
    public void setAdViewLayout(ConstraintLayout adViewLayout) {
        this.adViewLayout = adViewLayout;
    }

    public boolean isAlreadyAdPresent() {
        return isAlreadyAdPresent;
    }

    public void setAlreadyAdPresent(boolean alreadyAdPresent) {
        isAlreadyAdPresent = alreadyAdPresent;
    }



    public NativeAdLayout getFbLayoutView() {
        return fbLayoutView;
    }

    public RelativeLayout getFbAdChoiceContainer() {
        return fbAdChoiceContainer;
    }

    public Button getFbCallToActionBtn() {
        return fbCallToActionBtn;
    }

    public TextView getFbAdTitle() {
        return fbAdTitle;
    }

    public TextView getFbSocialContent() {
        return fbSocialContent;
    }

    public TextView getFbSponsoredLabel() {
        return fbSponsoredLabel;
    }

    public LinearLayout getFbAdView() {
        return fbAdView;
    }

    public AdIconView getFbAdIconView() {
        return fbAdIconView;
    }

    public TextView getAdMobAdIndicator() {
        return adMobAdIndicator;
    }

    public AdChoicesView getAdmobAdChoiceView() {
        return admobAdChoiceView;
    }

    public ShimmerFrameLayout getShimmerContainer() {
        return shimmerContainer;
    }

    public LinearLayout getAdRootLayout() {
        return adRootLayout;
    }

    public LinearLayout getPlaceHolderView() {
        return placeHolderView;
    }


    public TextView getPlaceHolderDescription() {
        return placeHolderDescription;
    }

    public ImageView getPlaceHolderImageView() {
        return placeHolderImageView;
    }

    public TextView getPlaceHolderTitle() {
        return placeHolderTitle;
    }

    public Button getPlaceHolderButton() {
        return placeHolderButton;
    }
}
