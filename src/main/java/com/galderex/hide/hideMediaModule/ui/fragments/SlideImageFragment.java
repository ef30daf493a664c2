/*
 * Shows one image file in a zoomable PhotoView, taking its path from the "filepath" argument.
 * onActivityCreated loads the file through Picasso, scaled into a square, and falls back to
 * ResizeAndLoadImgAsync if Picasso fails. The host activity can then call shareMedia, roateImage
 * and getImgPath on it. onCreateView has to run first, because onActivityCreated reads rootView.
 */
package com.galderex.hide.hideMediaModule.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galderex.hide.R;
import com.galderex.hide.hideMediaModule.helper.HideMedia;
import com.galderex.hide.hideMediaModule.ui.FullScreenImageActivity;
import com.galderex.hide.utils.ResizeAndLoadImgAsync;
import com.galderex.hide.utils.Utilities;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class SlideImageFragment extends Fragment {
    private View rootView;
    private PhotoView imageView;
    private String filePath;
    private File imgFile;
    Context context;
    /**
     * Edge length in pixels of the square the image is scaled into. It is set in onActivityCreated
     * from 550dp.
     */
    private int IMAGE_SIZE;
    /**
     * Absolute angle that the next roateImage call applies. It grows by 90 after each call (90,
     * 180, 270, 360, ...) and is never wrapped.
     */
    int rotation = 90;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_slide_image, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // centerInside keeps the aspect ratio, so the image is shrunk until both of its sides fit
        // within this square.
        IMAGE_SIZE = Utilities.dpToPx(550, getContext());
        // Requires a "filepath" argument; both the path field and the File are built from it.
        filePath = getArguments().getString("filepath");
        imgFile = new File(getArguments().getString("filepath"));
        imageView = rootView.findViewById(R.id.imageView);
        RequestCreator creator = Picasso.get().load(imgFile);
        creator.resize(IMAGE_SIZE, IMAGE_SIZE).centerInside().into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                Log.w("Picasso Success", " SlideImageFragment");
            }

            @Override
            public void onError(Exception e) {
                // Fall back to manual resizing when Picasso cannot load the file
                if (imgFile != null) {
                    Log.w("Picasso Error", " SlideImageFragment");
                    // Fallback loader for files that Picasso could not decode or load.
                    new ResizeAndLoadImgAsync(context, imageView, imgFile).execute();
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast fails when the host is not FullScreenImageActivity; the exception is
                // swallowed, so the tap then does nothing.
                try {
                    ((FullScreenImageActivity) getContext()).showHideBar();
                } catch (Exception ex) {
                }
            }
        });
        Log.d(HideMedia.TAG, "Open " + filePath);
    }


    /**
     * Only changes the field: onActivityCreated later overwrites it from the arguments, and
     * shareMedia reads the arguments rather than this field.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void shareMedia() {
        // isAdded makes sure getContext and startActivity have an attached activity to work with.
        if (filePath != null && isAdded()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Sending from Hide App");
            String path = getArguments().getString("filepath");

            // The path is turned into a provider URI, and the read-grant flag lets the app picked
            // in the chooser open it.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Utilities.getUriWithProvider(getContext(), path));
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Via"));
        }
    }

    public interface FilePath {
        void mediaFilePath(String path);
    }

    @Override
    public void onDestroy() {
        // Drops the drawable so the loaded bitmap is no longer referenced by the view.
        imageView.setImageDrawable(null);
        imageView = null;
        super.onDestroy();
    }

    public void roateImage() {
        if (imageView != null && isAdded()) {
            // setRotation sets an absolute angle, so raising the angle after each call gives a
            // further 90° turn on every call.
            imageView.setRotation(rotation);
            rotation = rotation + 90;
        }
        Log.d(HideMedia.TAG, "Rotate " + filePath);
    }

    public String getImgPath() {
        return filePath;
    }
}
