package com.galderex.hide.hideMediaModule.v2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.hideMediaModule.helper.AlbumsModel;
import com.galderex.hide.hideMediaModule.helper.GalleryHelper;
import com.galderex.hide.hideMediaModule.v2.ImagesOfGallery;
import com.galderex.hide.hideMediaModule.v2.adapters.CustomGalleryAdapter;
import com.galderex.hide.hideMediaModule.v2.adapters.FolderImagesAdapter;
import com.galderex.hide.utils.Utilities;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of HideMediaActivityV2. The "media" argument ("Images" or "Videos") picks the hidden
 * folder listed: first its albums, then the items of the album tapped, with long-press selection.
 */
public class HiddenMediaFrag extends Fragment implements ImagesOfGallery, FolderImagesAdapter.ImageSelectedListener {

    public FolderImagesAdapter folderImagesAdapter;
    public List<String> selectedImages = new ArrayList<>();
    public AlbumsModel albumModel;
    public boolean isInsideFolder = false;

    private RecyclerView rcv;
    private String mediaType;
    private CustomGalleryAdapter galleryAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hidden_image, container, false);
        mediaType = getArguments().getString("media");
        rcv = view.findViewById(R.id.rcv);
        setGalleryData();
        return view;
    }

    /**
     * Shows the hidden albums of this tab's media type. The activity may call it before the view
     * exists; onCreateView loads the list then.
     */
    public void setGalleryData() {
        if (rcv == null) return;
        Utilities.storagePermmissionChecker(getActivity());

        rcv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        galleryAdapter = new CustomGalleryAdapter(getActivity(), GalleryHelper.getHidenMedia(mediaType), mediaType);
        galleryAdapter.setImagesOfGallery(this);
        rcv.setAdapter(galleryAdapter);
    }

    @Override
    public void goInsideFolder(AlbumsModel albumsModel) {
        this.albumModel = albumsModel;
        isInsideFolder = true;
        selectedImages.clear();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(albumsModel.getFolderName());

        rcv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The adapter's context is the hosting HideMediaActivityV2, which it calls on long press
        // and when opening an image.
        folderImagesAdapter = new FolderImagesAdapter(getActivity(), albumsModel, mediaType, new ArrayList<NativeBannerAd>());
        folderImagesAdapter.isFromHidden = true;
        folderImagesAdapter.setImageSelectedListener(this);
        rcv.setAdapter(folderImagesAdapter);
    }

    /**
     * The album changed (items deleted, exported or moved): shows it again with no selection, or
     * the album list when it has no items left.
     */
    public void fullscreenNotifyAction(AlbumsModel albumsModel) {
        selectedImages.clear();
        if (albumsModel.getImageoffodler().size() == 0) {
            setGalleryData();
            isInsideFolder = false;
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.hide_media));
        } else {
            goInsideFolder(albumsModel);
        }
    }

    /**
     * Keeps the last row clear of the bottom menu while it is shown.
     */
    public void setBottomMarginToRecyler(boolean isShow) {
        if (rcv == null) return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rcv.getLayoutParams();
        params.bottomMargin = isShow ? Utilities.dpToPx(70, getActivity()) : 0;
        rcv.setLayoutParams(params);
    }

    public void selectAll(boolean selected) {
        folderImagesAdapter.sparseBooleanArray.clear();
        for (int i = 0; i < albumModel.getImageoffodler().size(); i++) {
            folderImagesAdapter.sparseBooleanArray.append(i, selected);
        }
    }

    @Override
    public void onImageSelected(String image, int position, boolean isChecked) {
        if (isChecked) {
            selectedImages.add(image);
        } else {
            selectedImages.remove(image);
        }
    }
}
