/*
 * Lists media albums in a RecyclerView, one row per AlbumsModel, mixing folder rows with native ad
 * rows chosen by each model's isAdView flag. A folder row shows the folder name, its item count
 * and up to three previews: the cover path in the main view and entries 1 and 2 of its item list
 * in the two smaller views. Images load through the shared Picasso with a resize and crop. Videos
 * load through a private Picasso that sends "video:" URIs to VideoRequestHandler for frame
 * thumbnails. Taps on a folder row reach ImagesOfGallery only after setImagesOfGallery has been
 * called.
 */
package com.galderex.hide.hideMediaModule.v2.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.hideMediaModule.helper.AlbumsModel;
import com.galderex.hide.hideMediaModule.v2.ImagesOfGallery;
import com.galderex.hide.utils.AdViewHolder;
import com.galderex.hide.utils.NativeAdsHandler;
import com.galderex.hide.utils.Utilities;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeBannerAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CustomGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; any value
     * other than NORMAL_TYPE yields an ad holder.
     */
    protected static final int AD_TYPE = 0;
    protected static final int NORMAL_TYPE = 1;
    public String mediaType;
    ImagesOfGallery imagesOfGallery;
    /**
     * Set in each constructor and true only when mediaType equals "Images" exactly, so any other
     * value, including a different case, takes the video path; a null mediaType throws in the
     * constructor.
     */
    boolean isImage = false;
    List<NativeBannerAd> nativeBannerAds;
    protected Activity context;
    protected AlbumsModel albumsModel;
    /**
     * Edge length in pixels of image thumbnails: 70 dp converted for this context's display by
     * Utilities.dpToPx.
     */
    protected int THUMBNAIL_SIZE;
    protected VideoRequestHandler mVideoRequestHandler;//Picasso Request Handler for Videos
    /**
     * Carries the video handler; plain image loads use Picasso.get() instead, so only requests
     * made through this instance can resolve "video:" URIs.
     */
    protected Picasso mPicassoInstance; //Picasso instance
    private List<AlbumsModel> list;

    /**
     * Builds a single-album adapter for subclasses; the row list is still null here, so it ends up
     * empty and the base getItemCount reports zero unless a subclass overrides the count.
     */
    public CustomGalleryAdapter(Activity context, AlbumsModel albumsModel, String mediaType,
                                List<NativeBannerAd> nativeBannerAds) {
        this.nativeBannerAds = nativeBannerAds;
        this.context = context;
        this.albumsModel = albumsModel;
        THUMBNAIL_SIZE = Utilities.dpToPx(70, context);
        mVideoRequestHandler = new VideoRequestHandler();
        mPicassoInstance = new Picasso.Builder(context.getApplicationContext())
                .addRequestHandler(mVideoRequestHandler)
                .build();
        isImage = mediaType.equals("Images");
        if (list == null)
            list = new ArrayList<>();
    }

    /**
     * Builds the album-list adapter; a null list is replaced by an empty one so getItemCount and
     * getItemViewType never see null.
     */
    public CustomGalleryAdapter(Activity context, List<AlbumsModel> albumsModel, String mediaType) {
        this.context = context;
        if (albumsModel == null) {
            this.list = new ArrayList<>();
        } else {
            this.list = albumsModel;
        }
        THUMBNAIL_SIZE = Utilities.dpToPx(70, context);
        mVideoRequestHandler = new VideoRequestHandler();
        mPicassoInstance = new Picasso.Builder(SpyChatApplication.applicationInstance())
                .addRequestHandler(mVideoRequestHandler)
                .build();
        isImage = mediaType.equals("Images");
    }

    public void setImagesOfGallery(ImagesOfGallery imagesOfGallery) {
        this.imagesOfGallery = imagesOfGallery;
    }

    /**
     * Ad holders get their content from NativeAdsHandler when they are created, because
     * onBindViewHolder does nothing for ad rows.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == NORMAL_TYPE) {
            View view = LayoutInflater.from(context).inflate(R.layout.galley_dir_row, viewGroup, false);
            return new GalleryVh(view);
        } else {
            AdViewHolder fbHolder = new AdViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.native_ad_layout, viewGroup, false));
            NativeAdsHandler.getInstance()
                    .setAdForView(fbHolder, null);
            return fbHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (list.get(position).isAdView()) {
            return AD_TYPE;
        }
        return NORMAL_TYPE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        AlbumsModel albumsModel = list.get(i);
        if (!albumsModel.isAdView()) {
            GalleryVh holder = (GalleryVh) viewHolder;
            // Rebuilds imageoffodler from folderImages on every bind. An empty folderImages leaves
            // the previous list in place.
            if (albumsModel.folderImages.size() != 0) {
                albumsModel.setImageoffodler(new ArrayList<>(albumsModel.folderImages));
            }
            holder.folderName.setText(albumsModel.getFolderName());
            // Joining with "" turns the int count into text; setText(int) would instead treat the
            // number as a string resource id.
            holder.count.setText("" + albumsModel.getImageoffodler().size());
            if (isImage) {
                // The cover load is skipped when no cover path is set, which leaves whatever image
                // the recycled view last showed.
                if (albumsModel.getFolderImagePath() != null)
                    Picasso.get().load(new File(albumsModel.getFolderImagePath())).resize(THUMBNAIL_SIZE, THUMBNAIL_SIZE).centerCrop().into(holder.imageView);
            } else {
                // "video:" plus the path parses to a URI with scheme "video" and the file path as
                // its path, which VideoRequestHandler matches and reads back.
                mPicassoInstance.load(mVideoRequestHandler.SCHEME_VIEDEO + ":" + albumsModel.getFolderImagePath()).into(holder.imageView);
            }

            // The preview count follows the list size: with 5 entries both small views show
            // entries 1 and 2, with 2 entries only the second view shows entry 1, and with 0 or 1
            // entries both are hidden.
            if (albumsModel.getImageoffodler().size() >= 3) {
                // Cancels any pending request from the shared Picasso on this recycled view, so a
                // slower load for the row it showed before cannot land after the new one.
                Picasso.get().cancelRequest(holder.imageView2);
                // For videos the File only contributes its path, through toString, when it is
                // joined into the URI string.
                if (isImage)
                    Picasso.get().load(new File(albumsModel.getImageoffodler().get(1))).resize(THUMBNAIL_SIZE, THUMBNAIL_SIZE).centerCrop().into(holder.imageView2);
                else
                    mPicassoInstance.load(mVideoRequestHandler.SCHEME_VIEDEO + ":" + new File(albumsModel.getImageoffodler().get(1))).into(holder.imageView2);

                Picasso.get().cancelRequest(holder.imageView3);
                if (isImage)
                    Picasso.get().load(new File(albumsModel.getImageoffodler().get(2))).resize(THUMBNAIL_SIZE, THUMBNAIL_SIZE).centerCrop().into(holder.imageView3);
                else
                    mPicassoInstance.load(mVideoRequestHandler.SCHEME_VIEDEO + ":" + new File(albumsModel.getImageoffodler().get(2))).into(holder.imageView3);

                holder.imageView2.setVisibility(View.VISIBLE);
                holder.imageView3.setVisibility(View.VISIBLE);
            } else if (albumsModel.getImageoffodler().size() >= 2) {
                if (isImage) {
                    Picasso.get().load(new File(albumsModel.getImageoffodler().get(1))).resize(THUMBNAIL_SIZE, THUMBNAIL_SIZE).centerCrop().into(holder.imageView2);
                } else {
                    mPicassoInstance.load(mVideoRequestHandler.SCHEME_VIEDEO + ":" + new File(albumsModel.getImageoffodler().get(1))).into(holder.imageView2);
                }
                holder.imageView2.setVisibility(View.VISIBLE);
                holder.imageView3.setVisibility(View.GONE);
            } else {
                holder.imageView2.setVisibility(View.GONE);
                holder.imageView3.setVisibility(View.GONE);
            }

            // The listener reads imagesOfGallery at click time, so a listener set after binding
            // still takes effect; until then clicks do nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imagesOfGallery != null) {
                        imagesOfGallery.goInsideFolder(albumsModel);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    protected void performAdView(RecyclerView.ViewHolder adHolder, NativeBannerAd nativeBannerAd) {

    }

    public class VideoRequestHandler extends RequestHandler {
        public String SCHEME_VIEDEO = "video";

        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            return (SCHEME_VIEDEO).equals(scheme);
        }

        @Override
        public Result load(Request data, int arg1) throws IOException {
            // Makes a MICRO_KIND thumbnail from the file path taken out of the URI and reports it
            // to Picasso as loaded from disk.
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
            return new Result(bm, Picasso.LoadedFrom.DISK);
        }
    }

    class GalleryVh extends RecyclerView.ViewHolder {

        public TextView folderName;
        public TextView count;
        public ImageView imageView;
        ImageView imageView2;
        ImageView imageView3;
        ConstraintLayout parent;
        CheckBox checkBox;

        /**
         * The checkbox starts hidden so album rows show none; FolderImagesAdapter makes it visible
         * for item rows.
         */
        public GalleryVh(View itemView) {
            super(itemView);
            folderName = itemView.findViewById(R.id.textView);
            count = itemView.findViewById(R.id.textView2);
            imageView = itemView.findViewById(R.id.image);
            imageView2 = itemView.findViewById(R.id.image2);
            imageView3 = itemView.findViewById(R.id.image3);
            parent = itemView.findViewById(R.id.parent);
            checkBox = itemView.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the views of a native ad row, looked up by id in the inflated item.
     */
    public static class FacebookAdHolder extends RecyclerView.ViewHolder {
        View view;
        TextView adTitle;
        TextView adDesc;
        AdIconView adIcon;
        Button installBtn;
        TextView sponsoredTxt;
        LinearLayout adChoice;

        public FacebookAdHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            adTitle = this.view.findViewById(R.id.adTitle);
            adDesc = this.view.findViewById(R.id.adDsc);
            adIcon = this.view.findViewById(R.id.adIcon);
            installBtn = this.view.findViewById(R.id.installBtn);
            sponsoredTxt = this.view.findViewById(R.id.sponsoredTxt);
            adChoice = this.view.findViewById(R.id.adChoice);
        }

    }

}
