/*
 * Feeds a grid of video cells, each either a native ad or a thumbnail with a caption. Rows come
 * from galleryVideoModels when that list is non-empty, otherwise from the path list, where the
 * string "add_view" marks an ad slot. Model rows load their thumbUrl through the shared Picasso
 * instance. Path rows load "video:<path>" through a second, static Picasso instance that carries
 * VideoRequestHandler, which extracts a frame from the local file. Recycled cells are told apart
 * by their "Ads" or "Video" view tag.
 */
package com.galderex.hide.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galderex.hide.R;
import com.galderex.hide.dto.GalleryImageModel;
import com.galderex.hide.utils.AdViewHolder;
import com.galderex.hide.utils.NativeAdsHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GridVideoListAdapter extends BaseAdapter {
    /**
     * Raw list holding the constructor's copy of the caller's paths, so later changes to the
     * caller's list don't reach the grid; entries are read with toString().
     */
    private ArrayList mPaths;
    private Activity mContext;
    private List<GalleryImageModel> galleryVideoModels;
    /**
     * Shared by every adapter instance and built by whichever constructor runs first. Later
     * adapters only use their own handler's scheme string to build URIs, and that string is the
     * same "video" in every handler.
     */
    private static Picasso mPicassoInstance;
    private VideoRequestHandler mVideoRequestHandler;

    public GridVideoListAdapter(Activity mContext, ArrayList<String> mPaths) {
        this.mContext = mContext;
        this.mPaths = new ArrayList<>(mPaths);
        mVideoRequestHandler = new VideoRequestHandler();
        // This Picasso instance, built once for every grid, exists to carry VideoRequestHandler.
        // The shared Picasso.get() instance used for model thumbnails cannot load "video:" URIs.
        if (mPicassoInstance == null)
            mPicassoInstance =
                    new Picasso.Builder(mContext.getApplicationContext()).addRequestHandler(mVideoRequestHandler).build();
    }

    /**
     * Same as the two-argument constructor, plus a model list that takes precedence over the
     * paths; the model list is kept by reference, not copied.
     */
    public GridVideoListAdapter(Activity mContext, ArrayList<String> mPaths, List<GalleryImageModel> galleryVideoModels) {
        this.mContext = mContext;
        this.mPaths = new ArrayList<>(mPaths);
        mVideoRequestHandler = new VideoRequestHandler();
        if (mPicassoInstance == null)
            mPicassoInstance =
                    new Picasso.Builder(mContext.getApplicationContext()).addRequestHandler(mVideoRequestHandler).build();
        this.galleryVideoModels = galleryVideoModels;
    }

    /**
     * Counts models when there is at least one, else paths, so an empty but non-null model list
     * falls back to the paths.
     */
    @Override
    public int getCount() {
        if (galleryVideoModels != null && galleryVideoModels.size() > 0) {
            return galleryVideoModels.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // The path branch is reached when the model list is null or empty, since getCount then
        // counts paths.
        if (galleryVideoModels != null && galleryVideoModels.size() > position) {
            if (galleryVideoModels.get(position).isForAd) {
                // Ad cells are always inflated afresh and never reused, and NativeAdsHandler fills
                // them at once.
                convertView = mContext.getLayoutInflater().inflate(R.layout.native_ad_layout, null, true);
                final AdViewHolder holder = new AdViewHolder(convertView);
                NativeAdsHandler.getInstance().setAdForView(holder, null);
                convertView.setTag("Ads");
                return convertView;
            } else {
                // A recycled ad cell has the ad layout, so it can't serve as a video cell and a
                // new one is inflated; any other non-null convertView already carries the "Video"
                // tag set below.
                if (convertView == null || convertView.getTag().equals("Ads")) {
                    convertView = mContext.getLayoutInflater().inflate(R.layout.grid_video_item, null, true);
                }
                convertView.setTag("Video");
                ImageView imageView = convertView.findViewById(R.id.imageView);
                TextView textView = convertView.findViewById(R.id.textView);
                try {
                    textView.setText(galleryVideoModels.get(position).videoName);
                } catch (Exception e) {
                }
                Picasso.get().load(Uri.parse(galleryVideoModels.get(position).thumbUrl)).fit().centerCrop().noFade().into(imageView);
                textView.setVisibility(View.VISIBLE);
                return convertView;
            }
        } else {
            // Same ad-or-video split as above, keyed on the "add_view" marker in the path list.
            if (mPaths.get(position).toString().equals("add_view")) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.native_ad_layout, null, true);
                final AdViewHolder holder = new AdViewHolder(convertView);
                NativeAdsHandler.getInstance().setAdForView(holder, null);
                convertView.setTag("Ads");
                return convertView;
            } else {
                if (convertView == null || convertView.getTag().equals("Ads")) {
                    convertView = mContext.getLayoutInflater().inflate(R.layout.grid_video_item, null, true);
                }
                convertView.setTag("Video");
                ImageView imageView = convertView.findViewById(R.id.imageView);
                TextView textView = convertView.findViewById(R.id.textView);
                String videoPath = mPaths.get(position).toString();
                try {
                    // Shows the file name only, e.g. "/sdcard/clip.mp4" becomes "clip.mp4".
                    textView.setText(new File(videoPath).getName());
                } catch (Exception e) {
                    Log.e("", e.getLocalizedMessage());
                }
                // For "/sdcard/clip.mp4" the request URI is "video:/sdcard/clip.mp4", whose scheme
                // "video" routes it to VideoRequestHandler and whose path is the file path again.
                mPicassoInstance.load(mVideoRequestHandler.SCHEME_VIEDEO + ":" + videoPath).into(imageView);
                textView.setVisibility(View.VISIBLE);
                return convertView;
            }
        }

    }

    // Lets Picasso load thumbnails for "video:<path>" URIs from local video files.
    private static class VideoRequestHandler extends RequestHandler {

        public String SCHEME_VIEDEO = "video";

        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            return (SCHEME_VIEDEO.equals(scheme));
        }

        /**
         * Builds a micro-size thumbnail from the video file at the URI's path and reports it as
         * read from disk; the second argument is not used.
         */
        @Override
        public Result load(Request data, int arg1) throws IOException {
            Bitmap bitmap =
                    ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }
}
