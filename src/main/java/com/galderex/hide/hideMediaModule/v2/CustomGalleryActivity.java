/*
 * Two-level picker for gallery media. It first lists albums of images or videos, depending on the
 * "media" extra, and opening an album through goInsideFolder swaps the same RecyclerView to that
 * album's items and shows the bottom menu. Checks made through onImageSelected and the select-all
 * button build up in selectedImages. The lock button returns RESULT_OK with an AlbumsModel holding
 * the open folder's name and that list. Back inside a folder rebuilds the album list instead of
 * finishing.
 */
package com.galderex.hide.hideMediaModule.v2;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.activities.BaseActivity;
import com.galderex.hide.hideMediaModule.helper.AlbumsModel;
import com.galderex.hide.hideMediaModule.helper.GalleryHelper;
import com.galderex.hide.hideMediaModule.v2.adapters.CustomGalleryAdapter;
import com.galderex.hide.hideMediaModule.v2.adapters.FolderImagesAdapter;
import com.galderex.hide.utils.Utilities;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomGalleryActivity extends BaseActivity implements FolderImagesAdapter.ImageSelectedListener, ImagesOfGallery {

    private RecyclerView rcv;
    private AlbumsModel albumModel;
    FolderImagesAdapter folderImagesAdapter;
    CustomGalleryAdapter galleryAdapter;

    /**
     * Decides whether back returns to the album list or closes the activity.
     */
    public boolean isInsideFolder = false;
    /**
     * Paths picked so far. setGalleryData does not clear it, so selections survive moving between
     * folders.
     */
    public List<String> selectedImages = new ArrayList<>();
    public ImageView lock, selectAll;
    CardView bottomMenu;
    public String mediaType;

    /**
     * Kept so that stopPulsing can pause the running animation.
     */
    private ObjectAnimator pulseAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_gallery);
        // "Images" loads image albums and any other value loads videos; setGalleryData calls
        // equals on this value, so the extra must be present.
        mediaType = getIntent().getStringExtra("media");
        bottomMenu = findViewById(R.id.cardView);
        rcv = findViewById(R.id.rcv);
        // Must come after the rcv and bottomMenu lookups, because setGalleryData uses both.
        setGalleryData();
        selectAll = findViewById(R.id.selectAll);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // folderImagesAdapter stays null until an album has been opened, so the button
                // does nothing at album level.
                if (folderImagesAdapter != null) {
                    // Cleared first, then refilled for every position by selectAll below.
                    folderImagesAdapter.sparseBooleanArray.clear();
                    if (folderImagesAdapter.selectAll) {
                        folderImagesAdapter.selectAll = false;
                        selectAll.setImageResource(R.drawable.ic_action_selectall);
                        // Deselecting removes only this album's paths. Selecting replaces the
                        // whole list with this album's paths, without its ad slots.
                        selectedImages.removeAll(albumModel.getImageoffodler());
                        stopPulsing();
                    } else {
                        folderImagesAdapter.selectAll = true;
                        selectAll.setImageResource(R.drawable.ic_action_selectedall);
                        selectedImages.clear();
                        selectedImages.addAll(albumModel.getImageoffodler());
                        // Removes the ad placeholder entries so that only real paths are returned.
                        selectedImages.removeAll(Collections.singleton("add_view"));
                        starPulsing();
                    }
                    // For an album list of 5 entries, one of them "add_view", positions 0 to 4 are
                    // all set, ad slots included.
                    selectAll(folderImagesAdapter.selectAll);
                    folderImagesAdapter.notifyDataSetChanged();
                }

            }
        });
        lock = findViewById(R.id.lockIc);
        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads albumModel, which is set only once a folder has been opened;
                // selectedImages may also hold paths picked in other folders.
                AlbumsModel album = new AlbumsModel();
                album.setFolderName(albumModel.getFolderName());
                album.setImageoffodler(selectedImages);
                Intent intent = new Intent();
                intent.putExtra("album", album);
                setResult(Activity.RESULT_OK, intent);
                CustomGalleryActivity.this.finish();
            }
        });

    }

    public void starPulsing() {
        // Pausing the previous animator first keeps repeated calls from leaving several animators
        // running on the icon.
        stopPulsing();
        PropertyValuesHolder animationX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
        PropertyValuesHolder animationY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);
        // Scales the lock icon to 1.2 and back, 310 ms each way, with no end.
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(lock, animationX, animationY);
        pulseAnimator.setDuration(310);
        pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        pulseAnimator.start();
    }

    public void stopPulsing() {
        if (pulseAnimator != null) {
            // pause freezes the animation at its current point and does not reset the icon's
            // scale.
            pulseAnimator.pause();
        }
    }

    /**
     * append writes each index in order from 0, with the same value for every item of the open
     * album.
     */
    public void selectAll(boolean selected) {
        for (int i = 0; i < albumModel.getImageoffodler().size(); i++) {
            folderImagesAdapter.sparseBooleanArray.append(i, selected);
        }
    }


    public void setGalleryData() {
        Utilities.storagePermmissionChecker(this);
        // The album level has the generic gallery title; goInsideFolder replaces it with the
        // folder name.
        setToolbar(this, this.getString(R.string.gallery), true);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        rcv.setLayoutManager(layoutManager);

        if (mediaType.equals("Images")) {
            ArrayList<AlbumsModel> albumsList = GalleryHelper.getGalleryAlbumImages(this);
            Utilities.preapreForMediaAds(albumsList);
            galleryAdapter = new CustomGalleryAdapter(this, albumsList, mediaType);
        } else {
            ArrayList<AlbumsModel> albumsList = GalleryHelper.getGalleryAlbumVideos(this);
            Utilities.preapreForMediaAds(albumsList);
            galleryAdapter = new CustomGalleryAdapter(this, albumsList, mediaType);
        }

        galleryAdapter.setImagesOfGallery(CustomGalleryActivity.this);

        rcv.setAdapter(galleryAdapter);
        // The lock and select-all menu is only shown inside a folder.
        bottomMenu.setVisibility(View.GONE);
    }

    @Override
    public void goInsideFolder(AlbumsModel albumsModel) {
        this.albumModel = albumsModel;
        isInsideFolder = true;
        bottomMenu.setVisibility(View.VISIBLE);
        // Assumes setToolbar has installed a support action bar.
        getSupportActionBar().setTitle(albumsModel.getFolderName());

        ArrayList<NativeBannerAd> nativeBannerAds = new ArrayList<>();
        // The filled nativeBannerAds list is handed to the adapter below.
        Utilities.preapreForMediaOfImagesAds(albumsModel, nativeBannerAds);

        GridLayoutManager layoutManager = new GridLayoutManager(SpyChatApplication.applicationInstance(), 2);
        // Ad placeholders span the full row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions past the end of the list get one column. For ["a","add_view","b"],
                // position 1 spans both columns and positions 0 and 2 take one each.
                if (albumsModel.getImageoffodler().size() > position) {
                    if (albumsModel.getImageoffodler().get(position).equals("add_view"))
                        return 2;
                    else
                        return 1;
                } else
                    return 1;
            }
        });
        rcv.setLayoutManager(layoutManager);
        folderImagesAdapter = new FolderImagesAdapter(this, albumsModel, mediaType, nativeBannerAds);
        folderImagesAdapter.setImageSelectedListener(CustomGalleryActivity.this);
        rcv.setAdapter(folderImagesAdapter);
    }

    @Override
    public void onBackPressed() {
        if (isInsideFolder) {
            // Rebuilds the album list and its adapter; selectedImages is kept.
            setGalleryData();
            isInsideFolder = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onImageSelected(String image, int positon, boolean ischecked) {

        if (ischecked) {
            selectedImages.add(image);
        } else {
            // remove deletes only the first matching copy of the path.
            selectedImages.remove(image);
        }

        // Pulsing starts when the count reaches exactly one; any other count, including two or
        // more, stops it.
        if (selectedImages.size() == 1) {
            starPulsing();
        } else {
            stopPulsing();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow follows the same folder-or-finish rule as back.
        onBackPressed();
        return true;
    }
}
