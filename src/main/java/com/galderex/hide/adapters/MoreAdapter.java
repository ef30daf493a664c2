/*
 * Shows a list that mixes promoted apps and ad rows, choosing each row's layout from the item's
 * isAdObject flag. App rows show title, description and an icon loaded by Picasso from a URI
 * string, and forward taps to the activity's onListClick with the position and item. Ad rows are
 * built once when the holder is created: two ad views are hidden, then CommonMethods loads a
 * Facebook banner into the holder. The activity set by setMoreActivity is used both when ad rows
 * are created and when app rows are tapped, so it must be set before either happens.
 */
package com.galderex.hide.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.activities.MoreActivity;
import com.galderex.hide.models.MoreApssObject;
import com.galderex.hide.utils.AdsViewHolder;
import com.galderex.hide.utils.CommonMethods;
import com.facebook.ads.AdIconView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MoreApssObject> moreApssObjectList;
    private MoreActivity moreAppsActivity;
    private static final int ADS_VIEW_TYPE = 1;
    private static final int OUR_APPS_VIEW = 2;

    public void setMoreActivity(MoreActivity moreActivity) {
        this.moreAppsActivity = moreActivity;
    }

    public MoreAdapter(List<MoreApssObject> moreApssObjectList) {
        this.moreApssObjectList = moreApssObjectList;
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list RecyclerView asks for no position, so this guard only keeps get()
        // from running, and the fallback type is the app row.
        if (!moreApssObjectList.isEmpty()) {
            if (moreApssObjectList.get(position).isAdObject()) {
                return ADS_VIEW_TYPE;
            } else {
                return OUR_APPS_VIEW;
            }
        }
        return OUR_APPS_VIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than OUR_APPS_VIEW, not only ADS_VIEW_TYPE, produces an ad holder.
        if (viewType == OUR_APPS_VIEW) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.more_apps_cell, parent, false);
            return new ViewHolder(itemView);
        } else {
            // moreAppsActivity is passed through as it is, so setMoreActivity should be called
            // before the first ad row is created.
            AdsViewHolder adsViewHolder = new AdsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_view, parent, false), moreAppsActivity, parent);
            // Errors while hiding the views or loading the banner are swallowed, so the ad holder
            // is still returned even when no ad can be shown.
            try {
                adsViewHolder.getAdView().setVisibility(View.GONE);
                adsViewHolder.getFbBannerAdView().setVisibility(View.GONE);
                CommonMethods.loadFbBannerAd(adsViewHolder, moreAppsActivity);
            } catch (Exception ignored) {
            }
            return adsViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MoreApssObject moreApssObject = moreApssObjectList.get(position);
        // Ad rows have nothing to bind here; their content comes only from holder creation, so a
        // recycled ad holder keeps whatever it loaded first.
        if (!moreApssObject.isAdObject()) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.description.setText(moreApssObject.getDescription());
            viewHolder.title.setText(moreApssObject.getAppName());
            Picasso.get().load(Uri.parse(moreApssObject.getAppIcon())).into(viewHolder.appImage);
            // The position is captured at bind time, so a tap reports the index the row had when
            // it was last bound.
            viewHolder.cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreAppsActivity.onListClick(position, moreApssObject);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return moreApssObjectList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title, description;
        public ImageView appImage;
        public RelativeLayout cell;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            appImage = view.findViewById(R.id.appImage);
            cell = view.findViewById(R.id.cell);
            description = view.findViewById(R.id.description);

        }
    }

    public static class FacebookAdHolder extends RecyclerView.ViewHolder {

        View view;
        AdIconView adIcon;
        TextView adTitle, adDesc;
        Button installBtn;
        RelativeLayout adChoice;
        TextView sponsoredTxt;

        public FacebookAdHolder(View view) {
            super(view);
            this.view = view;
            adTitle = view.findViewById(R.id.native_ad_title);
        }
    }

}
