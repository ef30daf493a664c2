/*
 * Shows the images of one album full screen, one per page of a swipeable pager, with a top bar, a
 * bottom bar and an "n/total" counter. The album comes from the static handoff field, which the
 * caller sets before launch, or from saved state after a recreation. Paging keeps the counter and
 * the current page fragment up to date. Bottom-bar buttons act on that fragment: share, rotate,
 * move to another album through a bottom sheet, export, or delete. After a move, export or delete
 * succeeds, the path is dropped from the album, the updated album is set as the result with code
 * 98, and the screen closes.
 */
package com.galderex.hide.hideMediaModule.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galderex.hide.R;
import com.galderex.hide.hideMediaModule.adapter.AlbumListAdapter;
import com.galderex.hide.hideMediaModule.adapter.ImageSlideAdapter;
import com.galderex.hide.hideMediaModule.helper.AlbumsModel;
import com.galderex.hide.hideMediaModule.helper.HideMedia;
import com.galderex.hide.hideMediaModule.ui.fragments.HideGalleryImageFragment;
import com.galderex.hide.hideMediaModule.ui.fragments.SlideImageFragment;
import com.galderex.hide.utils.CustomViewPager;
import com.flipboard.bottomsheet.BottomSheetLayout;

import java.util.ArrayList;

public class FullScreenImageActivity extends AppCompatActivity  implements ViewPager.OnPageChangeListener, HideMedia.DirectoryClickListener {

    private CustomViewPager viewPager;
    private FrameLayout topBar;
    private LinearLayout bottomBar;
    /**
     * True while both bars are visible; showHideBar flips it.
     */
    boolean barVisibile = true;
    private ArrayList<String> filesPath;
    private ImageSlideAdapter slideAdapter;
    /**
     * Index of the image to open first, from the "position" extra.
     */
    private int position;
    /**
     * Page fragment that every bottom action works on. The first attached fragment sets it, and
     * each page selection replaces it.
     */
    private SlideImageFragment fragment;
    /**
     * Guards onAttachFragment so only the first attached fragment is taken.
     */
    private boolean isFirstTime = true;
    /**
     * One-shot handoff: the caller sets it before starting this screen, and onCreate reads it once
     * and clears it.
     */
    public static AlbumsModel mAlbumModel;
    private TextView imgCount;
    private Context ctx;
    private BottomSheetLayout bottomSheet;
    AlbumsModel albumsModel;
    String folderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_image);
        ctx = this;

        bottomSheet = findViewById(R.id.bottomSheet);
        imgCount = findViewById(R.id.img_count);
        topBar = findViewById(R.id.topbar);
        bottomBar = findViewById(R.id.bottombar);
        viewPager = findViewById(R.id.viewPager);

        folderName = getIntent().getStringExtra("folder");
        // The static is cleared right after it is read, so a later launch cannot pick up this
        // album; a recreated screen takes it back from its saved state. When it was never set,
        // setup stops here and no pages are shown.
        albumsModel = savedInstanceState != null ? (AlbumsModel) savedInstanceState.getSerializable("album") : FullScreenImageActivity.mAlbumModel;
        FullScreenImageActivity.mAlbumModel = null;
        if (albumsModel == null) return;

        // The cast assumes the album's list is an ArrayList; any other List type fails here with a
        // ClassCastException.
        filesPath = (ArrayList<String>) albumsModel.getImageoffodler();
        position = getIntent().getIntExtra("position", 0);
        // The counter is 1-based; opening index 0 of 12 images shows "1/12".
        imgCount.setText((position + 1) + "/" + filesPath.size());
        slideAdapter = new ImageSlideAdapter(getSupportFragmentManager(), filesPath);
        viewPager.setAdapter(slideAdapter);
        viewPager.addOnPageChangeListener(this);
        // Set after the adapter, so the index refers to the pages of this album.
        viewPager.setCurrentItem(position);


        // When the "fromW" extra is true, the export and move buttons are hidden, so only share,
        // rotate and delete stay reachable.
        if (getIntent().getBooleanExtra("fromW", false)) {
            findViewById(R.id.action_export).setVisibility(View.GONE);
            findViewById(R.id.action_move).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The static handoff is already cleared, so the album must be kept here for a recreated
        // screen to get it back.
        outState.putSerializable("album", albumsModel);
    }

    /**
     * Returns whether the bars are now shown: GONE gives false and VISIBLE gives true. The result
     * is stored straight into barVisibile.
     */
    private boolean hideShowBars(int visibity) {
        topBar.setVisibility(visibity);
        bottomBar.setVisibility(visibity);
        return (visibity != View.GONE);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (isFirstTime) {
            this.fragment = (SlideImageFragment) fragment;
            isFirstTime = false;
        }
        super.onAttachFragment(fragment);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        imgCount.setText((position + 1) + "/" + filesPath.size());
        // Asks the adapter for the fragment at the selected index, so later bottom actions target
        // the image now on screen.
        fragment = (SlideImageFragment) slideAdapter.instantiateItem(viewPager, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Toggles both bars together and records the new state.
     */
    public void showHideBar() {
        if (barVisibile) {
            barVisibile = hideShowBars(View.GONE);
        } else {
            barVisibile = hideShowBars(View.VISIBLE);
        }
    }

    /**
     * Chooses the action from the clicked view's id. Every branch uses the current page fragment,
     * so that fragment must be set before a button is pressed.
     */
    public void bottomAction(View view) {

        if (view.getId() == R.id.action_share) {
            fragment.shareMedia();

        } else if (view.getId() == R.id.action_rotate) {
            fragment.roateImage();

        } else if (view.getId() == R.id.action_move) {
            // Opens the album list in the bottom sheet. The chosen album comes back through
            // onDirectoryClick.
            HideMedia.showAlbumList(this, bottomSheet, this);
        } else if (view.getId() == R.id.action_export) {
            HideMedia.createConfirmDialog(ctx, getResources().getString(R.string.export_photo), getResources().getString(R.string.image_move_gallery), R.drawable.export, new HideMedia.ConfirmDialog() {
                @Override
                public void onClickYes(DialogInterface dailog, int which) {

                    // Runs only after the user confirms. Once the file is moved out, the result
                    // and list are updated from the same path before the screen closes.
                    HideMedia.exportToPhone(fragment.getImgPath(), ctx, new HideMedia.FileMovedListener() {
                        @Override
                        public void onFileMoved(int index, String path) {
                            setResultV2(fragment.getImgPath());
                            notifyAdapter();
                            finish();
                        }
                    });

                }
            });

        } else if (view.getId() == R.id.action_delete) {
            HideMedia.createConfirmDialog(ctx, getResources().getString(R.string.delete_photo_title), getResources().getString(R.string.delete_photo_msg), R.drawable.deleimage, new HideMedia.ConfirmDialog() {
                @Override
                public void onClickYes(DialogInterface dailog, int which) {

                    HideMedia.deleteMedia(fragment.getImgPath(), new HideMedia.FileDeleteListener() {
                        @Override
                        public void onFileDelete(boolean isDeleted) {
                            // On a failed delete nothing changes and the screen stays open.
                            if (isDeleted) {
                                setResultV2(fragment.getImgPath());
                                notifyAdapter();
                                finish();

                            }
                        }
                    });

                }
            });

        }


    }

    @Override
    public void onDirectoryClick(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast expects the album list's own view holder. The target album is read from the
        // name shown in that row.
        AlbumListAdapter.MyViewHolder holder = (AlbumListAdapter.MyViewHolder) viewHolder;

        final String dirName = holder.dirName.getText().toString();
        HideMedia.moveToAlbum(fragment.getImgPath(), dirName, ctx, "Images", new HideMedia.FileMovedListener() {
            @Override
            public void onFileMoved(int index, String path) {
                Toast.makeText(FullScreenImageActivity.this, getResources().getString(R.string.file_move_to) + " " + dirName, Toast.LENGTH_SHORT).show();
                // Records the path reported by the move callback, unlike export and delete, which
                // use the fragment's path.
                setResultV2(path);
                notifyAdapter();
                bottomSheet.dismissSheet();
                finish();
            }
        });
    }

    /**
     * Removes the current image from the pager's list and refreshes the counter. The counter uses
     * the raw pager index, so at index 3 with 10 images left it shows "3/10".
     */
    public void notifyAdapter() {

        filesPath.remove(fragment.getImgPath());
        imgCount.setText(viewPager.getCurrentItem() + "/" + filesPath.size());

        // The pager is told even when the last image is gone, or its next layout throws on the
        // changed count; then the screen closes.
        slideAdapter.notifyDataSetChanged();
        if (filesPath.size() == 0) {
            finish();
            return;
        }
    }


    private void setResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("PASSED_IMG_PATH_LIST", filesPath);
        setResult(HideGalleryImageFragment.REQ_CODE_PASS_MODEL, returnIntent);
    }

    /**
     * Removes the path from the album's own list, then returns the whole album under
     * "PASSED_IMG_PATH_LIST" with result code 98, so the caller gets the album as it now stands.
     */
    private void setResultV2(String path) {
        Intent returnIntent = new Intent();
        albumsModel.getImageoffodler().remove(path);
        returnIntent.putExtra("PASSED_IMG_PATH_LIST", albumsModel);
        setResult(98, returnIntent);
    }

}
