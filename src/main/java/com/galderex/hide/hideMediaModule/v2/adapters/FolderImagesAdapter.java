/*
 * Shows the contents of one album as a grid of selectable thumbnails, reusing the row layout and
 * Picasso setup of CustomGalleryAdapter. Rows come straight from the album's path list, where the
 * marker "add_view" stands for an ad slot. Checked state is kept in sparseBooleanArray, keyed by
 * position, and each change is reported to ImageSelectedListener. When isFromHidden is set,
 * checkboxes stay hidden and taps open the media until a long press switches on selection mode.
 * Otherwise every row can be selected at once and a tap toggles its checkbox.
 */
package com.galderex.hide.hideMediaModule.v2.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.hideMediaModule.helper.AlbumsModel;
import com.galderex.hide.hideMediaModule.ui.FullScreenImageActivity;
import com.galderex.hide.hideMediaModule.v2.HideMediaActivityV2;
import com.galderex.hide.utils.Utilities;
import com.facebook.ads.NativeBannerAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class FolderImagesAdapter extends CustomGalleryAdapter {
    public boolean selectAll = false;
    public boolean isFromHidden = false;
    public boolean longPressOn = false;
    public ImageSelectedListener imageSelectedListener;
    /**
     * Maps position to checked state; positions never stored read as false.
     */
    public SparseBooleanArray sparseBooleanArray;

    public FolderImagesAdapter(Activity context, AlbumsModel albumsModel, String mediaType, List<NativeBannerAd> nativeBannerAds) {
        super(context, albumsModel, mediaType, nativeBannerAds);
        sparseBooleanArray = new SparseBooleanArray();
    }

    public void setImageSelectedListener(ImageSelectedListener imageSelectedListener) {
        this.imageSelectedListener = imageSelectedListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        // Ad marker rows are left unbound and rely on the holder built by
        // CustomGalleryAdapter.onCreateViewHolder.
        final String path = albumsModel.getImageoffodler().get(i);
        if (!path.equals("add_view")) {
            final GalleryVh holder = (GalleryVh) viewHolder;
            // Undoes the album-row look on the shared layout: labels and extra previews hidden,
            // checkbox shown, gray background.
            holder.count.setVisibility(View.GONE);
            holder.folderName.setVisibility(View.GONE);
            holder.imageView2.setVisibility(View.GONE);
            holder.imageView3.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.parent.setBackgroundColor(context.getResources().getColor(R.color.gray_light));

            ConstraintLayout.LayoutParams p = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            holder.parent.setLayoutParams(p);

            // Each thumbnail box is 170 dp square; at a display density of 2.0 that is 340 by 340
            // pixels.
            int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170,
                    context.getResources()
                            .getDisplayMetrics());
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                    pixel,
                    pixel
            );
            holder.imageView.setLayoutParams(frameLayoutParams);


            if (isImage) {
                Picasso.get().load(new File(albumsModel.getImageoffodler().get(i))).resize(THUMBNAIL_SIZE, THUMBNAIL_SIZE).centerCrop().into(holder.imageView);
            } else {
                mPicassoInstance.load(mVideoRequestHandler.SCHEME_VIEDEO + ":" + new File(albumsModel.getImageoffodler().get(i))).
                        into(holder.imageView);
            }

            if (isFromHidden) {
                // The context must be a HideMediaActivityV2, or the cast fails on long press;
                // rebinding every row afterwards makes all checkboxes appear.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longPressOn = true;
                        ((HideMediaActivityV2) context).onMediaLongPressed(albumsModel);
                        notifyDataSetChanged();
                        return true;
                    }
                });
            }

            if (isFromHidden && !longPressOn)
                holder.checkBox.setVisibility(View.GONE);
            else {
                // The listener is removed before the stored state is restored, so setChecked on a
                // recycled view does not record or report a change for the position it held
                // before.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(sparseBooleanArray.get(i));
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The stored flag and the callback use the position i captured at bind
                        // time, so they stay right only while rows are rebound after the path list
                        // changes.
                        sparseBooleanArray.append(i, b);
                        if (imageSelectedListener != null) {
                            imageSelectedListener.onImageSelected(albumsModel.getImageoffodler().get(i), i, b);
                        }
                    }
                });
            }

            if (longPressOn && isFromHidden)
                holder.checkBox.setVisibility(View.VISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap only flips the checkbox, which runs its change
                    // listener and so updates the stored state and calls the callback.
                    if (!isFromHidden || longPressOn) {
                        if (holder.checkBox.isChecked()) {
                            holder.checkBox.setChecked(false);
                        } else
                            holder.checkBox.setChecked(true);
                        return;
                    }

                    if (longPressOn)
                        return;
                    if (isImage) {
                        Intent intent = new Intent(context, FullScreenImageActivity.class);
                        intent.putExtra("position", i);
                        intent.putExtra("folder", albumsModel.getFolderName());
                        // The album reaches the viewer through a static field rather than the
                        // intent, and the viewer's result returns to HideMediaActivityV2 under
                        // request code 98.
                        FullScreenImageActivity.mAlbumModel = albumsModel;
                        ((HideMediaActivityV2) context).startActivityForResult(intent, 98);
                    } else {
                        try {
                            // Videos open in another app through a provider URI with read
                            // permission granted; if no app handles video, the user sees the Error
                            // toast instead.
                            Intent VideoIntent = new Intent(Intent.ACTION_VIEW, Utilities.getUriWithProvider(context, path));
                            VideoIntent.setDataAndType(Utilities.getUriWithProvider(context, path), "video/*");
                            VideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(VideoIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, context.getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts every path entry, ad markers included, so positions line up with indices into the
        // path list.
        return albumsModel.getImageoffodler().size();
    }

    @Override
    public int getItemViewType(int position) {
        if (albumsModel.getImageoffodler().get(position).equals("add_view")) {
            return AD_TYPE;
        }
        return NORMAL_TYPE;
    }

    /**
     * Receives each checkbox change with the item's path, its position and the new checked state.
     */
    public interface ImageSelectedListener {
        void onImageSelected(String imagePath, int position, boolean isSelected);
    }
}
