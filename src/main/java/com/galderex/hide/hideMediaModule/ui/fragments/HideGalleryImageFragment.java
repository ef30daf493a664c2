/*
 * Shows hidden media as a three-column grid above a horizontal strip of album folders, and moves
 * media into and out of the hidden folder tree under rootPath. onCreateView wires the views, loads
 * the Main Album through showHiddenImg and the albums through showHiddenFolders; later refreshes
 * reuse the two adapters and refill the same list objects. Picks from the system gallery come back
 * through onActivityResult to getMultipleImage, which moves images on the calling thread or videos
 * through MoveAsync, saving a thumbnail for each video. A long press starts a selection mode in
 * the supplied toolbar; bottomAction then moves, exports or deletes the selected paths, and
 * notifyAdapter ends the mode. ctx, toolbar and mediaType are read by most methods, so a context
 * and a toolbar must be set before the view is created and selection mode is used.
 */
package com.galderex.hide.hideMediaModule.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.hideMediaModule.adapter.AlbumListAdapter;
import com.galderex.hide.hideMediaModule.adapter.HiddenFolderAdapter;
import com.galderex.hide.hideMediaModule.adapter.HiddenImageGalleyAdapter;
import com.galderex.hide.hideMediaModule.helper.AlbumsModel;
import com.galderex.hide.hideMediaModule.helper.HideMedia;
import com.galderex.hide.hideMediaModule.ui.FullScreenImageActivity;
import com.galderex.hide.hideMediaModule.ui.HideMediaActivity;
import com.galderex.hide.hideMediaModule.v2.CustomGalleryActivity;
import com.galderex.hide.utils.Constants;
import com.facebook.ads.NativeBannerAd;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HideGalleryImageFragment extends Fragment implements HideMedia.DirectoryClickListener,
        View.OnLongClickListener, HideMedia.MediaSelected {

    /**
     * Picker request codes: FETCH_VIDEO_REQUEST_CODE is used when getMediaType() answers "Videos",
     * otherwise FETCH_IMAGE_REQUEST_CODE; onActivityResult sends both to getMultipleImage.
     */
    public static int FETCH_IMAGE_REQUEST_CODE = 100;
    public static int FETCH_VIDEO_REQUEST_CODE = 101;
    /**
     * Request code for the full-screen viewer, which answers with result code 98.
     */
    public static int REQ_CODE_PASS_MODEL = 80;
    public static String TAG = "DEBUG_HIDE_MEDIA";
    public Toolbar toolbar;
    /**
     * True while selection mode is on; only onLongClick sets it and only clearContextMenu clears
     * it, and it keeps a second long press from inflating the context menu again.
     */
    public boolean isContextAction;
    /**
     * Either "Images" or "Videos"; it is overwritten from getMediaType() in onCreateView and picks
     * the directory names, the picker MIME type, the batch limit and which HideMedia call each
     * action uses.
     */
    String mediaType = "Images";
    /**
     * @dirName selected dir name
     */
    private String dirName;
    /**
     * @rootPath main folder path where all images and sub folders exist:
     * PATH_TO_HIDE_HIDDEN_FOLDER/Images/ or PATH_TO_HIDE_HIDDEN_FOLDER/Videos/
     */
    private String rootPath;
    private RecyclerView mediaRecycler;
    /**
     * Paths shown in the grid, which may include "add_view" placeholder entries; it is handed to
     * the gallery adapter when that is created and after that is only cleared and refilled, never
     * reassigned.
     */
    private List<String> hiddenImgsList = new ArrayList<>();
    /**
     * @selectedFiles selected item array
     */
    private List<String> selectedFiles;
    /**
     * Album names for the folder strip in sortDirectory order; showHiddenFolders refills it in
     * place and delDirWithFiles removes deleted albums from it.
     */
    private List<String> folderList;
    private RecyclerView folderRecycler;
    private HiddenImageGalleyAdapter galleyAdapter;
    private HiddenFolderAdapter hiddenFolderAdapter;
    private LinearLayout bottomMenuLayout;
    private ImageView noImgIcn;
    /**
     * State of the select-all toggle in the context menu; clearContextMenu resets it to false.
     */
    public boolean isSelectAll = false;
    /**
     * Suffix for the selection count shown as the toolbar title, with a leading space, so three
     * selected items show "3" followed by this text; it is read from the application's resources
     * when the fragment instance is built.
     */
    private final String ITEM_SELECTED = " "+SpyChatApplication.applicationInstance().getResources().getString(R.string.item_selected);
    /**
     * Native banner ads given to the gallery adapter; preapreForAds empties it unless the ads
     * purchase flag is set.
     */
    private List<NativeBannerAd> nativeBannerAds = new ArrayList<>();
    private FloatingActionButton hideImgFab;
    private FloatingActionButton createAlbumFab;
    FloatingActionMenu fabMenu;
    /**
     * Most items taken from one picker result: 10 for images, lowered to 5 for videos in
     * onCreateView.
     */
    private int MAX_LIMIT = 10;
    private BottomSheetLayout bottomSheet;
    private ImageView moveImgBtn;
    private LinearLayout folderListLayout;
    private SharedPreferences mSharedPreferences;
    /**
     * Context for dialogs, preferences, adapters and the progress dialog; where it is cast to
     * HideMediaActivity to start activities for a result, it must be that activity.
     */
    private Context ctx;

    /**
     * Lets the host hand in a context before the view is built; onAttach later overwrites it with
     * the attached context.
     */
    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A tab the system restores after a recreation gets no setCtx before its view is made.
        ctx = context;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Directory, relative to the media root, that holds video thumbnails; the video grid always
     * lists this directory.
     */
    String partialThumbDirPath = "Main Album/thumbNails";

    /**
     * Opens the preferences file lazily once ctx is known and reuses it after that; while ctx is
     * null it returns null, which preapreForAds handles through its catch.
     */
    private SharedPreferences getmSharedPreferences() {
        if (ctx != null && mSharedPreferences == null) {
            mSharedPreferences = ctx.getSharedPreferences("com.spychat.android", Context.MODE_MULTI_PROCESS);
        }
        return mSharedPreferences;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_hiden_gallery, container, false);
        if (toolbar != null)
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        folderListLayout = view.findViewById(R.id.folderListLayout);
        moveImgBtn = view.findViewById(R.id.action_move);
        bottomMenuLayout = view.findViewById(R.id.bottombar);
        handleBottomStrip(view);
        bottomSheet = view.findViewById(R.id.bottomSheet);
        // mediaType must be settled first, because the batch limit, rootPath and the directory
        // setup below all depend on it.
        mediaType = getMediaType();
        if (mediaType.equals("Videos")) {
            MAX_LIMIT = 5;
        }
        // For images rootPath is PATH_TO_HIDE_HIDDEN_FOLDER followed by "/Images/", and an album's
        // path is rootPath plus the album name.
        rootPath = Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER + "/" + mediaType + "/";

        HideMedia.initMediaDirectory(mediaType);
        noImgIcn = view.findViewById(R.id.noImageIcn);
        mediaRecycler = view.findViewById(R.id.media_rcv);
        GridLayoutManager layoutManager = new GridLayoutManager(ctx, 3);
        mediaRecycler.setLayoutManager(layoutManager);
        mediaRecycler.setHasFixedSize(false);

        folderRecycler = view.findViewById(R.id.folder_rcv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        folderRecycler.setLayoutManager(linearLayoutManager);
        if (toolbar != null)
            toolbar.setTitle(R.string.hide_media);

        // The grid loads before the folder strip; the first showHiddenImg call creates
        // galleyAdapter and showHiddenFolders creates hiddenFolderAdapter, whose selected album
        // name most later actions read.
        showHiddenImg("Main Album");
        showHiddenFolders();
        createAlbumFab = view.findViewById(R.id.createAlbumFab);
        createAlbumFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the custom gallery and also shows the new-album dialog; for a non-empty
                // name the new album becomes the selection in the strip, its contents are shown,
                // the folder list is reloaded and the menu closes.
                getActivity().startActivity(new Intent(getContext(), CustomGalleryActivity.class).putExtra("media", mediaType));
                HideMedia.showDialogToCreateNewDir(ctx, new HideMedia.DirectoryCreated() {
                    @Override
                    public void onDirectoryCreated(boolean success, String dirName) {
                        if (dirName.length() > 0) {
                            hiddenFolderAdapter.updateSelectedDirName(dirName);
                            hiddenFolderAdapter.setSelectDirName(dirName);
                            showHiddenImg(dirName);
                            showHiddenFolders();
                            closeFloationgMenu();
                        }
                    }
                });
            }
        });
        fabMenu = view.findViewById(R.id.fab);
        hideImgFab = view.findViewById(R.id.hideImgFab);
        hideImgFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFromGallery(mediaType.toLowerCase().substring(0, mediaType.length() - 1) + "/*");
                closeFloationgMenu();
            }
        });
        // Runs last because it hides views looked up above when the media type is videos.
        checkForVideoCondition();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this tab stops being visible during selection mode, the mode is ended and the ad
        // placeholder reset, so a hidden tab keeps no open selection.
        if (!isVisibleToUser) {
            if (isContextAction) {
                clearContextMenu();
                preapreForAds();
                galleyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fixes this fragment's media type; while it answers "Images", every "Videos" branch in this
     * class stays inactive.
     */
    public String getMediaType() {
        return "Images";
    }

    /**
     * Sends all three bottom-bar buttons to bottomAction, which tells them apart by view id.
     */
    private void handleBottomStrip(View view) {
        ImageView action_move = view.findViewById(R.id.action_move);
        action_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomAction(action_move);

            }
        });
        ImageView action_export = view.findViewById(R.id.action_export);
        action_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomAction(action_export);

            }
        });
        ImageView action_delete = view.findViewById(R.id.action_delete);
        action_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomAction(action_delete);

            }
        });
    }

    /**
     * For videos the album strip, album creation and the move button are hidden, so no album can
     * be chosen or made from this screen, and the hide button gets the video label and icon.
     */
    private void checkForVideoCondition() {
        if (mediaType.equals("Videos")) {
            folderListLayout.setVisibility(View.GONE);
            createAlbumFab.setVisibility(View.GONE);
            moveImgBtn.setVisibility(View.GONE);
            hideImgFab.setLabelText(getResources().getString(R.string.hide_videos));
            hideImgFab.setImageResource(R.drawable.ic_video_hide_floatibg_btn);
        }
    }

    /**
     * This method will show all folder in the list and also notify
     * each update
     */
    private void showHiddenFolders() {
        /**
         * when folder recycler will not initilize show all folder names and update
         * on each event.
         */
        if (hiddenFolderAdapter == null) {
            // First call: fetch and order the album names, then build the adapter, whose
            // long-press callback asks for confirmation before delDirWithFiles removes the album
            // and its files. If ctx is still null no adapter is made, and the next call runs this
            // branch again.
            folderList = HideMedia.getFolderList(mediaType);
            folderList = sortDirectory(folderList);
            if (ctx == null) return;
            hiddenFolderAdapter = new HiddenFolderAdapter(ctx, folderList, this,
                    new HiddenFolderAdapter.HiddenFolderAdapterCallBack() {
                        @Override
                        public void onFolderLongClick(final String dirName, final HiddenFolderAdapter.MyViewHodler holder, final int position) {
                            HideMedia.createConfirmDialog(ctx, getResources().getString(R.string.delete_folder_title),
                                    getResources().getString(R.string.delete_folder_msg), new HideMedia.ConfirmDialog() {
                                        @Override
                                        public void onClickYes(DialogInterface dialog, int which) {
                                            delDirWithFiles(dirName, holder, position);
                                        }
                                    });

                        }
                    });
            folderRecycler.setAdapter(hiddenFolderAdapter);
        } else {
            // Later calls refill folderList in place instead of replacing it, then notify the
            // adapter.
            folderList.clear();
            folderList.addAll(sortDirectory(HideMedia.getFolderList(mediaType)));
            hiddenFolderAdapter.notifyDataSetChanged();
        }

    }

    private void chooseFromGallery(String mType) {
        // ACTION_PICK with EXTRA_ALLOW_MULTIPLE lets the picker return several items as ClipData
        // or a single one through getData; getMultipleImage handles both shapes.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType(mType);
        int REQ_CODE = FETCH_IMAGE_REQUEST_CODE;
        // The request code follows getMediaType(); the chooser is then started through the host
        // activity, so ctx must be a HideMediaActivity or the cast throws ClassCastException.
        if (getMediaType().equals("Videos")) {
            REQ_CODE = FETCH_VIDEO_REQUEST_CODE;
        }
        ((HideMediaActivity) ctx).startActivityForResult(Intent.createChooser(intent,
                getResources().getString(R.string.choose) + mediaType), REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results with RESULT_OK go to getMultipleImage for either fetch code. The
        // full-screen viewer answers with 98, which is not RESULT_OK, so it reaches the else
        // branch and reloads the currently selected album.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FETCH_VIDEO_REQUEST_CODE) {
                getMultipleImage(data);
            }
            if (requestCode == FETCH_IMAGE_REQUEST_CODE) {
                getMultipleImage(data);
            }
        } else if (requestCode == REQ_CODE_PASS_MODEL && resultCode == 98) {
            showHiddenImg(hiddenFolderAdapter.getSelectedDirName());
            hiddenFolderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * first delete all files and then delete folder.
     */
    private void delDirWithFiles(String dirName, HiddenFolderAdapter.MyViewHodler holder, int position) {
        // Builds root/mediaType/dirName, deletes each direct child and drops every deleted file's
        // path from hiddenImgsList, then deletes the directory itself.
        String path = Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER + File.separator + mediaType + File.separator + dirName;
        File dir = new File(path);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean done = new File(dir, children[i]).delete();
                if (done) {
                    String filePath = path + File.separator + children[i];
                    if (hiddenImgsList.contains(filePath)) {
                        hiddenImgsList.remove(filePath);
                    }
                }
            }
            // File.delete removes only an empty directory, which is why the children are deleted
            // first.
            if (dir.exists()) {
                dir.delete();
            }


            if (folderList.contains(dirName)) {
                folderList.remove(dirName);

                hiddenFolderAdapter.notifyDataSetChanged();
                //set default after deletion by user
                int index = position;
                // The next selection is the item now at position, or the one before it when
                // position is at or past the new last index. With [A,B,C], deleting C at 2 leaves
                // [A,B], 2 >= 1, so B is chosen; with [A,B,C,D], deleting B at 1 leaves [A,C,D], 1
                // < 2, so C is chosen; deleting the first item selects the new first item.
                if (position > 0 && position >= folderList.size() - 1) {
                    index = position - 1;
                }
                this.dirName = folderList.get(index);
                hiddenFolderAdapter.setSelectDirName(this.dirName);
                hiddenFolderAdapter.updateSelectedDirName(this.dirName);
                showHiddenImg(this.dirName);
            }
        }
    }

    /**
     * @param data extract uri if multiple item selected
     *             and move it to folder parent/selectedFolderName
     */
    private void getMultipleImage(Intent data) {

        // Several picks arrive as ClipData. Above MAX_LIMIT the user is asked first, and on yes
        // only the first MAX_LIMIT items are moved, so 14 images give 10 moved and 4 left in
        // place. Videos go through MoveAsync off the main thread, while hideMutiple moves images
        // on the calling thread.
        final ClipData clipData = data.getClipData();
        if (clipData != null) {
            if (clipData.getItemCount() > MAX_LIMIT) {
                HideMedia.createConfirmDialog(ctx, getResources().getString(R.string.selected) + " " + mediaType + " (" + clipData.getItemCount() + ") ",
                        getResources().getString(R.string.max_of) + " " + MAX_LIMIT + " " + mediaType + " " +
                                getResources().getString(R.string.can_move_at_a_time), new HideMedia.ConfirmDialog() {
                            @Override
                            public void onClickYes(DialogInterface dialog, int which) {
                                if (mediaType.equals("Videos")) {
                                    new MoveAsync(clipData, MAX_LIMIT).execute();

                                } else {
                                    hideMutiple(clipData, MAX_LIMIT);
                                }
                            }
                        });
            } else {
                if (mediaType.equals("Videos")) {

                    new MoveAsync(clipData, clipData.getItemCount()).execute();

                } else {
                    hideMutiple(clipData, clipData.getItemCount());
                }
            }

        } else {
            // A single pick arrives through getData: a video is resolved to a file path and
            // handled at once, and an image is moved by its URI into the selected album. This
            // branch bypasses hideMutiple, so it refreshes the grid and strip itself.
            Uri imageUri = data.getData();
            if (mediaType.equals("Videos")) {
                createVideoThumbAndMoveFile(HideMedia.getRealPathFromURI(ctx, imageUri + ""),false);
            } else {
                HideMedia.moveToAppFolder2(ctx, imageUri, rootPath + hiddenFolderAdapter.getSelectedDirName(), 1,
                        new HideMedia.FileMovedListener() {
                            @Override
                            public void onFileMoved(int position, String path) {

                            }
                    });
            }
            showHiddenImg(hiddenFolderAdapter.getSelectedDirName());
            hiddenFolderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves a thumbnail of the video into the thumbnail folder and moves
     * the video into the selected album folder.
     *
     * @param filePath path of the video
     * @param isBatch  when false the thumbnail list is refreshed right away
     * @return status message, or null on empty path or I/O error
     */
    private String createVideoThumbAndMoveFile(String filePath,boolean isBatch) {

        if(filePath == null || filePath.length() == 0){
            return null;
        }

        // MICRO_KIND asks for a small thumbnail; null means the video could not be decoded, and
        // the corrupt-file message is returned without moving anything. That message is not null,
        // so callers cannot tell it from a success by a null check alone.
        Bitmap ThumbImage = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
        if (ThumbImage == null) {
            return getResources().getString(R.string.one_more_file_corrupt);
        }
        // mkdir creates only the last path level, so the parent of VIDEO_THUMB_PATH has to exist
        // already.
        File folderDir = new File(Constants.HideMediaConstant.VIDEO_THUMB_PATH);
        if (!folderDir.exists()) {
            folderDir.mkdir();
        }


        // The thumbnail is saved under the video's own file name, so clip.mp4 gives a file
        // clip.mp4 in the thumbnail folder that holds PNG data.
        File file = new File(filePath);
        //making path to save image
        File auxFile = new File(folderDir, file.getName());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(auxFile);
            // PNG is lossless, so the quality value of 100 has no effect.
            ThumbImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // The video keeps its name and goes into rootPath plus the album selected in the
            // strip.
            String subDir = hiddenFolderAdapter.getSelectedDirName();
            String newPath = rootPath + subDir;
            File newFolderPath = new File(newPath);
            File dstFile = new File(newFolderPath, file.getName());
            HideMedia.moveLogic(ctx, file, dstFile);
            // In a batch this runs on MoveAsync's worker thread, so the grid refresh is left to
            // onPostExecute on the main thread.
            if(!isBatch){
                showHiddenImg(partialThumbDirPath);
            }
            return getResources().getString(R.string.file_successfully_moved);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param data this method will hide multiple image from local device
     *             using MAX_LIMIT sets max limit of image delete and archive.
     *             For image MAX limit is 10 and video MAX limit is 5
     */
    private void hideMutiple(ClipData data, int count) {
        // Moves the first count items, so count must not exceed getItemCount or getItemAt throws;
        // each item's index is passed as its position, and the listener ignores the result.
        for (int i = 0; i < count; i++) {
            ClipData.Item item = data.getItemAt(i);
            Uri uri = item.getUri();
            HideMedia.moveToAppFolder2(ctx, uri, rootPath + hiddenFolderAdapter.getSelectedDirName(), i, new HideMedia.FileMovedListener() {
                @Override
                public void onFileMoved(int position, String path) {

                }
            });
        }
        // The grid and strip are refreshed once after all moves rather than after each file.
        showHiddenImg(hiddenFolderAdapter.getSelectedDirName());
        hiddenFolderAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the native banner ads and removes the ad placeholder
     * from the media list, unless ads were purchased.
     */
    private void preapreForAds() {

        try {
            // When the purchase flag is set, or reading it throws, for example because the
            // preferences are still null without a ctx, the ad list and the placeholder are left
            // as they are.
            boolean areNewAdPurchased = getmSharedPreferences().getBoolean("areNewAdsPurchased", false);
            if (areNewAdPurchased) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        nativeBannerAds.clear();
        // List.remove(Object) removes only the first "add_view" entry.
        hiddenImgsList.remove("add_view");

        int off = 4;
        for (int i = 4; i < hiddenImgsList.size(); i += off) {
        }
    }

    /**
     * Loads the media of the given directory into the gallery list.
     *
     * @param dirName directory to show; videos always show the thumbnail directory
     */
    private void showHiddenImg(String dirName) {
        // All video thumbnails live in one directory, so any dirName passed in is replaced for
        // videos.
        if (mediaType.equals("Videos")) {
            dirName = partialThumbDirPath;
        }
        // The first call ignores dirName and loads the Main Album, or the thumbnail directory for
        // videos, before building the adapter. Without a ctx it returns before the adapter is made
        // and before the empty-state icon is updated, and the next call runs this branch again.
        if (galleyAdapter == null) {
            if (mediaType.equals("Videos")) {
                hiddenImgsList = HideMedia.getMediaFromSelectedDir("Main Album/thumbNails", mediaType);
            } else {
                hiddenImgsList = HideMedia.getMediaFromSelectedDir("Main Album", mediaType);
            }
            // The grid shows the files in the reverse of the order getMediaFromSelectedDir returns
            // them.
            Collections.reverse(hiddenImgsList);


            preapreForAds();
            if (ctx == null) return;

            galleyAdapter = new HiddenImageGalleyAdapter(ctx, this, hiddenImgsList, nativeBannerAds,
                    new HiddenImageGalleyAdapter.HiddenGalleryAdapterCallBack() {
                        @Override
                        public void onImageViewClick(List<String> hiddenImagesList, String currentFilePath) {
                            Intent intent = new Intent(ctx, FullScreenImageActivity.class);
                            // The viewer gets the list without the placeholder, and position is
                            // looked up in that stripped list: for [a, add_view, b] a click on b
                            // passes [a, b] and position 1, and a path not in the list gives -1.
                            List<String> imgToPass = prepareArrayWithoutAds(hiddenImagesList);
                            intent.putStringArrayListExtra("mediakey", (ArrayList<String>) imgToPass);
                            // The viewer takes its list from this static, not from the extra.
                            AlbumsModel albumsModel = new AlbumsModel();
                            albumsModel.setImageoffodler(imgToPass);
                            FullScreenImageActivity.mAlbumModel = albumsModel;
                            int position = imgToPass.indexOf(currentFilePath);
                            intent.putExtra("position", position);
                            ((HideMediaActivity) ctx).startActivityForResult(intent, REQ_CODE_PASS_MODEL);
                        }
                    });
            galleyAdapter.setMediaSelectedListner(this);

            galleyAdapter.setMediaType(mediaType);
            mediaRecycler.setAdapter(galleyAdapter);

        } else {
            // Later calls clear and refill the same list object given to the adapter, reverse it,
            // reset the placeholder and notify the adapter.
            hiddenImgsList.clear();
            hiddenImgsList.addAll(HideMedia.getMediaFromSelectedDir(dirName, mediaType));
            Collections.reverse(hiddenImgsList);
            preapreForAds();
            galleyAdapter.notifyDataSetChanged();

        }
        // The empty-state icon follows the list size after preapreForAds, so placeholder entries
        // still in the list count as content.
        if (hiddenImgsList.size() == 0) {
            noImgIcn.setVisibility(View.VISIBLE);
        } else {
            noImgIcn.setVisibility(View.GONE);
        }

    }

    /**
     * It will copy all image path in a new array but
     * without ad's path we are passing this array to fullscreen
     * activity bcz we don't want to show ads in vp
     *
     * @param hiddenImagesList list of image's path
     * @return array without ads view
     */
    public List<String> prepareArrayWithoutAds(List<String> hiddenImagesList) {
        // Works on a copy so the adapter's list keeps its placeholder; only the first "add_view"
        // goes, so [a, add_view, b] becomes [a, b].
        List<String> arrayToShow = new ArrayList<>(hiddenImagesList);
        arrayToShow.remove("add_view");
        return arrayToShow;
    }

    @Override
    public void onDirectoryClick(RecyclerView.ViewHolder holder, int position) {
        // The holder is cast to the folder adapter's holder; the album name is read from its label
        // text and kept in dirName before the grid reloads.
        HiddenFolderAdapter.MyViewHodler myViewHodler = (HiddenFolderAdapter.MyViewHodler) holder;
        dirName = myViewHodler.dirName.getText().toString();
        showHiddenImg(dirName);
    }

    private void closeFloationgMenu() {
        // Closes the floating menu with animation only when it is open.
        if (fabMenu.isOpened()) {
            fabMenu.close(true);
        }
    }

    /**
     * keeps the first directory and reverses the rest of the list
     */
    private List<String> sortDirectory(List<String> oldList) {
        // Keeps the first name and appends the rest in reverse: for [A,B,C,D], i=1 takes index 3,
        // i=2 index 2, i=3 index 1, giving [A,D,C,B]; an empty list gives an empty list and a
        // single name stays as it is.
        List<String> newList = new ArrayList<>();
        if (oldList.size() > 0)
            newList.add(0, oldList.get(0));

        for (int i = 1; i < oldList.size(); i++) {
            newList.add(oldList.get(oldList.size() - i));
        }
        return newList;
    }
    // Context menu shows on long press.
/*
 ContextMenu are like State menu but it show on top of toolbar in google
 app as we are using them in im app. This menu is controled by main activity
 becuase it is having tabs and it is common for both module
 all method is public because main activity controll it
 */

    @Override
    public boolean onLongClick(View v) {
        // Only the first long press starts the mode, because Toolbar.inflateMenu adds items to the
        // menu already there and a repeat would duplicate them; true is returned in every case, so
        // the press is consumed.
        if (!isContextAction) {
            isContextAction = true;
            galleyAdapter.notifyDataSetChanged();
            toolbar.inflateMenu(R.menu.hidemedia_context_menu);
            // The count starts at zero until the adapter reports selections through
            // onMediaSelected.
            String selectedItem = "0" + ITEM_SELECTED;
            toolbar.setTitle(selectedItem);
            bottomMenuLayout.setVisibility(View.VISIBLE);

        }

        return true;
    }


    // method is public because it controlled by main activity. The main activity
    // is having a tabbed layout and it is common for both chat module and
    //hide module
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Flips select-all on the adapter and swaps the icon, then re-reads the selected paths
            // so bottomAction sees the new selection.
            case R.id.selectAll:
                if (!isSelectAll) {
                    isSelectAll = true;
                    item.setIcon(R.drawable.ic_action_selectedall);
                    galleyAdapter.updateSelectedList(true);
                } else {
                    isSelectAll = false;
                    item.setIcon(R.drawable.ic_action_selectall);
                    galleyAdapter.updateSelectedList(false);
                }
                selectedFiles = galleyAdapter.getSelectedMediaPathList();
                galleyAdapter.notifyDataSetChanged();
                break;

        }
        // True is returned for any item id, so every menu item counts as handled here.
        return true;
    }

    /**
     * During selection mode the back press is used to leave the mode and false is returned;
     * otherwise true tells the caller it may go back.
     */
    public boolean canGoBack() {
        boolean canGoBack = false;
        if (isContextAction) {
            /**
             * reset context menu setting
             */
            clearContextMenu();
            galleyAdapter.notifyDataSetChanged();
        } else {
            canGoBack = true;
        }

        return canGoBack;
    }

    /**
     * Clears every item from the toolbar menu, resets both flags, sets the title back to the
     * selected album and hides the bottom bar; the adapter's selection is left as it is.
     */
    private void clearContextMenu() {
        toolbar.getMenu().clear();
        isContextAction = false;
        isSelectAll = false;
        toolbar.setTitle(hiddenFolderAdapter.getSelectedDirName());
        bottomMenuLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps the list reference as given rather than a copy, and updates the count in the title
     * only while selection mode is on.
     */
    @Override
    public void onMediaSelected(int size, List<String> selectedFiles) {
        if (isContextAction) {
            String selectedItem = size + ITEM_SELECTED;
            toolbar.setTitle(selectedItem);
        }
        this.selectedFiles = selectedFiles;
    }

    public void bottomAction(View view) {
        // Every action needs at least one selected path; otherwise a toast asks for a selection.
        if (selectedFiles != null && selectedFiles.size() != 0) {
            if (view.getId() == R.id.action_move) {
                // Move: the album list opens in the bottom sheet, and picking an album moves the
                // selection there with the type fixed to "Images", since the move button is hidden
                // for videos.
                HideMedia.showAlbumList(ctx, bottomSheet, new HideMedia.DirectoryClickListener() {
                    @Override
                    public void onDirectoryClick(RecyclerView.ViewHolder myViewHolder, int position) {
                        AlbumListAdapter.MyViewHolder holder = (AlbumListAdapter.MyViewHolder) myViewHolder;
                        String destAlbumDirName = holder.dirName.getText().toString();
                        HideMedia.moveToAlbum2(selectedFiles, destAlbumDirName, ctx, "Images", new HideMedia.MoveEventAware() {
                            @Override
                            public void OnMediaMoveCompelete(List<String> fileNames) {
                                notifyAdapter(fileNames);
                                bottomSheet.dismissSheet();
                            }
                        });
                    }
                }

                );

            } else if (view.getId() == R.id.action_export) {
                // Export: after confirmation videos go through exportVidAndDelThumb, while images
                // go through moveToAlbum2 with an empty album name.
                HideMedia.createConfirmDialog(ctx, getResources().getString(R.string.export) + " " + mediaType,
                        mediaType + " " + getResources().getString(R.string.move_to_phone_gallery), new HideMedia.ConfirmDialog() {
                            @Override
                            public void onClickYes(DialogInterface dialog, int which) {
                                if (mediaType.equals("Videos")) {
                                    HideMedia.exportVidAndDelThumb(selectedFiles, ctx, mediaType, new HideMedia.MoveEventAware() {
                                        @Override
                                        public void OnMediaMoveCompelete(List<String> fileNames) {
                                            notifyAdapter(fileNames);
                                        }
                                    });
                                } else {
                                    HideMedia.moveToAlbum2(selectedFiles, "", ctx, mediaType, new HideMedia.MoveEventAware() {
                                        @Override
                                        public void OnMediaMoveCompelete(List<String> fileNames) {
                                            notifyAdapter(fileNames);
                                        }
                                    });
                                }
                            }
                        });

            } else if (view.getId() == R.id.action_delete) {
                // Delete: after confirmation videos go through delVidAndThumb and images through
                // deleteMedia; like the other actions, each ends in notifyAdapter.
                HideMedia.createConfirmDialog(ctx, getResources().getString(R.string.delete) + " " + mediaType,
                        mediaType + " " + getResources().getString(R.string.delete_permantly)
                        , new HideMedia.ConfirmDialog() {
                            @Override
                            public void onClickYes(DialogInterface dialog, int which) {
                                if (mediaType.equals("Videos")) {
                                    HideMedia.delVidAndThumb(selectedFiles, new HideMedia.MoveEventAware() {
                                        @Override
                                        public void OnMediaMoveCompelete(List<String> fileNames) {
                                            notifyAdapter(fileNames);
                                        }
                                    });
                                } else {
                                    HideMedia.deleteMedia(selectedFiles, new HideMedia.MoveEventAware() {
                                        @Override
                                        public void OnMediaMoveCompelete(List<String> fileNames) {
                                            notifyAdapter(fileNames);
                                        }
                                    });
                                }
                            }
                        });

            }

        } else {
            Toast.makeText(ctx, getResources().getString(R.string.select_atleast_one_media), Toast.LENGTH_SHORT).show();
        }

    }

    private void notifyAdapter(List<String> fileNames) {
        // Drops the processed names from the selection, clears the adapter's selection and removes
        // those paths from it, leaves selection mode, resets the placeholder, then refreshes the
        // folder strip and reloads the selected album.
        selectedFiles.removeAll(fileNames);
        galleyAdapter.updateSelectedList(false);
        galleyAdapter.removeMovedPathFromFilePath(fileNames);
        clearContextMenu();
        preapreForAds();
        hiddenFolderAdapter.notifyDataSetChanged();
        showHiddenImg(hiddenFolderAdapter.getSelectedDirName());
    }

    /**
     * Moves picked videos on a background thread: the constructor prepares a progress dialog,
     * onPreExecute shows it, doInBackground saves thumbnails and moves files, and onPostExecute
     * refreshes the grid and shows a toast.
     */
    class MoveAsync extends AsyncTask<Void, Void, String> {

        ClipData clipData;
        int max;
        ProgressDialog pd;

        public MoveAsync(ClipData clipData, int max) {
            this.clipData = clipData;
            this.max = max;
            // The dialog is built in the constructor, so the task must be created on the main
            // thread with a valid ctx, as getMultipleImage does.
            pd = new ProgressDialog(ctx);
            pd.setMessage(getResources().getString(R.string.please_wait));
            pd.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // status holds only the last processed file's result; a URI that does not resolve to a
            // path sets the corrupt message and stops the loop, so when the third of five fails,
            // two are moved and the last three are not attempted.
            String status = null;
            for (int i = 0; i < max; i++) {
                String filePath = HideMedia.getRealPathFromURI(ctx, clipData.getItemAt(i).getUri() + "");
                if(filePath == null){
                    status = getResources().getString(R.string.one_more_file_corrupt);
                    break;
                }
                status = createVideoThumbAndMoveFile(filePath,true);
            }

            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            // Runs on the main thread, so the single grid refresh for the whole batch happens here
            // before the dialog is dismissed.
            showHiddenImg(partialThumbDirPath);
            pd.dismiss();
            // A null status means a file could not be moved.
            if (status == null) {
                Toast.makeText(ctx, ctx.getResources().getString(R.string.one_more_file_corrupt), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, status, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
