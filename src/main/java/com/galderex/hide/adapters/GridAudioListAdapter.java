/*
 * Backs a grid of audio entries. The items come from the model list when it is non-empty, and
 * otherwise from a copy of the path list. An item whose model has isForAd set, or whose path is
 * "add_view", becomes a native ad view. Every other item becomes a grid_audio_item showing its
 * name. Views are tagged "Ads" or "Video" so that getView knows whether a recycled view can be
 * reused.
 */
package com.galderex.hide.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galderex.hide.R;
import com.galderex.hide.dto.GalleryImageModel;
import com.galderex.hide.utils.AdViewHolder;
import com.galderex.hide.utils.NativeAdsHandler;

import java.util.ArrayList;
import java.util.List;

public class GridAudioListAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList mPaths;
    private List<GalleryImageModel> galleryAudioModels;

    public GridAudioListAdapter(Activity c, ArrayList<String> paths) {
        mContext = c;
        // The paths are copied, so later changes to the caller's list do not change this grid
        // until a new adapter is made.
        mPaths = new ArrayList(paths);
    }

    public GridAudioListAdapter(Activity c, ArrayList<String> paths, List<GalleryImageModel> galleryAudioModels) {
        mContext = c;
        mPaths = new ArrayList(paths);
        this.galleryAudioModels = galleryAudioModels;
    }

    @Override
    public int getCount() {
        // Once the model list has any entry, the path list is ignored for the count.
        if (galleryAudioModels != null && galleryAudioModels.size() > 0) {
            return galleryAudioModels.size();
        } else {
            return mPaths.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Given getCount, positions reach the path branch only when the model list is null or
        // empty.
        if (galleryAudioModels != null && galleryAudioModels.size() > position) {
            if (galleryAudioModels.get(position).isForAd) {
                // Ad views are always inflated fresh and tagged "Ads", so the next bind of that
                // position or a reuse replaces them rather than reusing them.
                convertView = mContext.getLayoutInflater().inflate(R.layout.native_ad_layout, null, true);
                AdViewHolder adViewHolder = new AdViewHolder(convertView);
                NativeAdsHandler.getInstance().setAdForView(adViewHolder, null);
                convertView.setTag("Ads");
                return convertView;
            } else {
                // A recycled view is reused only when it is not an ad. This relies on every view
                // from this adapter having a tag.
                if (convertView == null || convertView.getTag().equals("Ads")) {
                    convertView = mContext.getLayoutInflater().inflate(R.layout.grid_audio_item, null, true);
                }
                convertView.setTag("Video");
                TextView textView = convertView.findViewById(R.id.textView);

                try {
                    textView.setText(galleryAudioModels.get(position).videoName);
                } catch (Exception exception) {

                }

                return convertView;
            }
        } else {

            if (mPaths.get(position).toString().equals("add_view")) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.native_ad_layout, null, true);
                AdViewHolder adViewHolder = new AdViewHolder(convertView);
                NativeAdsHandler.getInstance().setAdForView(adViewHolder, null);
                convertView.setTag("Ads");
                return convertView;
            } else {
                if (convertView == null || convertView.getTag().equals("Ads")) {
                    convertView = mContext.getLayoutInflater().inflate(R.layout.grid_audio_item, null, true);
                }
                convertView.setTag("Video");
                TextView textView = convertView.findViewById(R.id.textView);

                String filePath = mPaths.get(position).toString();
                try {
                    // Shows the text after the last slash. For example, "/sdcard/a/song.mp3" shows
                    // "song.mp3", and a path with no slash is shown whole.
                    textView.setText(filePath.substring(filePath.lastIndexOf("/") + 1));
                } catch (Exception exception) {

                }

                return convertView;
            }
        }
    }
}
