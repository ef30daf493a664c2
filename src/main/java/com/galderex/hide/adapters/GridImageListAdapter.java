/*
 * Backs a grid of image thumbnails from a copy of a path list, using Picasso to load each file
 * fitted and center-cropped into its cell. Tapping a cell opens FullScreenImageActivity with the
 * full path list and the tapped position, and the result returns under request code 98. Because it
 * calls startActivityForResult through a cast, the adapter must be built with a GalleryActivity,
 * or a tap throws ClassCastException.
 */
package com.galderex.hide.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galderex.hide.R;
import com.galderex.hide.activities.GalleryActivity;
import com.galderex.hide.hideMediaModule.helper.AlbumsModel;
import com.galderex.hide.hideMediaModule.ui.FullScreenImageActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GridImageListAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList mPaths;

    public GridImageListAdapter(Activity c, ArrayList<String> paths) {
        mContext = c;
        // The paths are copied, so later changes to the caller's list do not reach the grid or the
        // full-screen view.
        mPaths = new ArrayList(paths);
    }

    @Override
    public int getCount() {
        return mPaths.size();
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

        if (convertView == null)
            convertView = mContext.getLayoutInflater().inflate(R.layout.grid_image_item, null, true);

        // The listener is set again on every bind, so a recycled view opens the position it now
        // shows, not the position it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumsModel albumsModel = new AlbumsModel();
                // A new AlbumsModel is built on each tap from the same path list, with "WhatsApp"
                // as its folder image path.
                albumsModel.setFolderImagePath("WhatsApp");
                albumsModel.setImageoffodler(mPaths);
                Intent intent = new Intent(mContext, FullScreenImageActivity.class);
                intent.putStringArrayListExtra("mediakey", (ArrayList) albumsModel.getImageoffodler());
                intent.putExtra("position", position);
                intent.putExtra("folder", albumsModel.getFolderName());
                intent.putExtra("model", albumsModel);
                intent.putExtra("fromW", true);
                ((GalleryActivity) mContext).startActivityForResult(intent, 98);
            }
        });

        ImageView imageView = convertView.findViewById(R.id.imageView);
        // fit() waits until the ImageView has been measured, and centerCrop needs that size.
        // noFade shows the bitmap without the fade-in.
        Picasso.get().load(new File(mPaths.get(position).toString()))
                .fit()
                .centerCrop()
                .noFade()
                .into(imageView);

        return convertView;
    }


}
