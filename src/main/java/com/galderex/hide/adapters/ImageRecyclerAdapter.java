/*
 * Backs a RecyclerView grid of pictures, where each cell is either a native ad or an image. Items
 * come from galleryImageModels when it is non-empty and reaches the position, otherwise from
 * mPaths, where "add_view" marks an ad slot; getItemViewType, getItemCount and onBindViewHolder
 * all apply this same order. Path images open FullScreenImageActivity with the marker-free picture
 * list. Model images open their fullUrl through an ACTION_VIEW intent.
 */
package com.galderex.hide.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.activities.GalleryActivity;
import com.galderex.hide.dto.GalleryImageModel;
import com.galderex.hide.hideMediaModule.helper.AlbumsModel;
import com.galderex.hide.hideMediaModule.ui.FullScreenImageActivity;
import com.galderex.hide.utils.AdViewHolder;
import com.galderex.hide.utils.AdsViewHolder;
import com.galderex.hide.utils.CommonMethods;
import com.galderex.hide.utils.NativeAdsHandler;
import com.facebook.ads.NativeBannerAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself, not a copy, so changes the caller makes are seen by later binds
     * and taps.
     */
    private ArrayList mPaths;
    private Activity mContext;
    private List<GalleryImageModel> galleryImageModels;

    public ImageRecyclerAdapter(Activity mContext, ArrayList mPaths) {
        this.mContext = mContext;
        this.mPaths = mPaths;
    }

    public ImageRecyclerAdapter(Activity mContext, ArrayList mPaths, List<GalleryImageModel> galleryImageModels) {
        this.mContext = mContext;
        this.mPaths = mPaths;
        this.galleryImageModels = galleryImageModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is an ad. The ad is filled once here, and onBindViewHolder returns early for ads,
        // so a recycled ad cell keeps the ad it was given.
        if (viewType == 1) {
            AdViewHolder holder = new AdViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_layout, parent, false));
            NativeAdsHandler.getInstance().setAdForView(holder, null);
            return holder;
        } else {
            return new ImageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.grid_image_item,
                    parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for ad slots and 2 for images; a position outside both lists is treated as an
        // image.
        if (galleryImageModels != null && galleryImageModels.size() > position) {
            if (galleryImageModels.get(position).isForAd) {
                return 1;
            }
            return 2;
        } else if (mPaths != null && mPaths.size() > position) {
            return mPaths.get(position).equals("add_view") ? 1 : 2;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Models first, as in getItemViewType and getItemCount; mPaths only beyond them.
        if (mPaths != null && mPaths.size() > position
                && (galleryImageModels == null || galleryImageModels.size() <= position)) {
            if (mPaths.get(position).equals("add_view")) {
                return;
            }
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            Picasso.get().load(new File(mPaths.get(position).toString())).fit().centerCrop().noFade().into(imageViewHolder.imageView);
            imageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumsModel mAlbumModel = new AlbumsModel();
                    mAlbumModel.setFolderImagePath("WhatsApp");
                    // Rebuilt on each tap, e.g. mPaths ["a", "add_view", "b"] gives pictures ["a",
                    // "b"], and tapping "b" at adapter position 2 sends position 1.
                    ArrayList<String> pictures = new ArrayList<>();
                    for (Object path : mPaths) {
                        if (!path.equals("add_view")) {
                            pictures.add(path.toString());
                        }
                    }
                    mAlbumModel.setImageoffodler(pictures);
                    // The pictures alone, without the "add_view" markers, reach
                    // FullScreenImageActivity through its static mAlbumModel field, not through the
                    // intent; "position" is the tapped picture's index among them. mContext must be
                    // a GalleryActivity for the cast below.
                    Intent fullImageIntent = new Intent(mContext, FullScreenImageActivity.class);
                    // indexOf finds the first equal string, so with duplicate paths the index
                    // points at the first copy.
                    fullImageIntent.putExtra("position", pictures.indexOf(mPaths.get(position).toString()));
                    fullImageIntent.putExtra("folder", mAlbumModel.getFolderName());
                    FullScreenImageActivity.mAlbumModel = mAlbumModel;
                    fullImageIntent.putExtra("fromW", true);
                    ((GalleryActivity) mContext).startActivityForResult(fullImageIntent, 98);
                }
            });
        } else {
            // Reached only when the model list is non-null and longer than position, per the
            // condition above.
            if (galleryImageModels.get(position).isForAd) {
                return;
            }
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            Picasso.get().load(Uri.parse(galleryImageModels.get(position).fullUrl)).fit().centerCrop().noFade().into(imageViewHolder.imageView);
            imageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from the list again at tap time, so a model replaced since
                    // binding opens its new URL.
                    Uri webpage = Uri.parse(galleryImageModels.get(position).fullUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    ((GalleryActivity) mContext).startActivity(intent);
                }
            });
        }
    }

    /**
     * Hides the holder's ad and banner views, asks CommonMethods to load a banner into it, then
     * hides the banner view again. The cast runs before the try, so a holder of another type
     * throws, while exceptions from the view calls and the load are swallowed.
     */
    protected void performAdView(RecyclerView.ViewHolder holder, NativeBannerAd fbAd) {
        AdsViewHolder viewHolder = (AdsViewHolder) holder;
        try {
            viewHolder.getAdView().setVisibility(View.GONE);
            viewHolder.getFbBannerAdView().setVisibility(View.GONE);
            CommonMethods.loadFbBannerAd(viewHolder, mContext);
            viewHolder.getFbBannerAdView().setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemCount() {
        // Uses models when non-empty, else paths, else zero; a null list counts as empty.
        if (galleryImageModels != null && galleryImageModels.size() > 0) {
            return galleryImageModels.size();
        } else if (mPaths != null && mPaths.size() > 0) {
            return mPaths.size();
        } else {
            return 0;
        }
    }


    /**
     * Holds the cell's single ImageView, looked up once per cell.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
