/*
 * Loads the image grid for one chat source, chosen by the "TAG" argument, on a background
 * AsyncTask and hands the result to a RecyclerView adapter on the UI thread. Depending on the tag,
 * initForImages queries MediaStore for images whose path contains a folder marker, lists fixed
 * folders under external storage, or both. The query fills galleryImageModels with content URIs,
 * the listings fill paths, and each list gets ad entries inserted through Utilities. The shared
 * fields paths, galleryImageModels, files and initImagesAsyc are written on the worker thread and
 * read by the UI-thread callbacks, the span lookups and the lifecycle methods, which use
 * initImagesAsyc to decide whether to start another load. With "IsForDeletedImage" set, the "w"
 * tag lists a single folder instead, and once the load finishes and the fragment is visible it
 * offers a premium or ad dialog unless ads were purchased.
 */
package com.galderex.hide.fragments;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.adapters.GridImageListAdapter;
import com.galderex.hide.adapters.ImageRecyclerAdapter;
import com.galderex.hide.dto.GalleryImageModel;
import com.galderex.hide.hideMediaModule.helper.AlbumsModel;
import com.galderex.hide.newBilling.NewBillingSingleton;
import com.galderex.hide.utils.AdMob;
import com.galderex.hide.utils.CustomDialog;
import com.galderex.hide.utils.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Arguments: "TAG" picks the branch of initForImages, and "IsForDeletedImage" switches the "w"
 * branch to the deleted-images folder and enables the dialog from setUserVisibleHint and
 * onPostExecute.
 */
public class ImageGalleryFragment extends Fragment {


    /**
     * Matched case by case in initForImages; a value that matches no case loads nothing, yet the
     * load still reports true.
     */
    private String tag;
    /**
     * The load started by onCreateView or onResume; null means none is pending, which onResume
     * takes as the cue to start one. Tasks started by fullscreenNotifyAction are not stored here.
     */
    private InitImagesAsyc initImagesAsyc;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private GridView gridView;
    private GridImageListAdapter gridImageListAdapter;
    /**
     * File paths from folder listings, newest first after the reverse, with "add_view" entries
     * added by Utilities.updatesPathWithAds. It is replaced by a new list at every load, and the
     * span lookups read this field when the grid lays out rather than a copy taken earlier.
     */
    private ArrayList<String> paths;
    /**
     * MediaStore results as GalleryImageModel entries, capped at 600 matching rows before
     * Utilities.updatesGalleryImagesWithAds adds ad entries; entries with isForAd get a full row
     * in the "w" grid.
     */
    private List<GalleryImageModel> galleryImageModels = new ArrayList<>();
    private TextView noItemView;
    /**
     * Set from "IsForDeletedImage" and false when the key is absent. It selects the deleted folder
     * in the "w" branch, and it turns on the info text in onPostExecute, the logging and the
     * dialog.
     */
    private boolean isForDeletedImages = false;
    public boolean isActiveFrag = false;
    /**
     * Mirrors setUserVisibleHint. onPostExecute reads it to decide whether to show the dialog, and
     * the watch-video button clears it so a load finishing later doesn't open the dialog again.
     */
    private boolean isVisibleToUser = false;
    /**
     * The dialog built by popUp. showDialog checks it so a second dialog isn't stacked on one that
     * is showing, and the button and ad handlers dismiss it.
     */
    private AlertDialog dialog;
    /**
     * External storage root, set at each load and used to build the fixed folder paths.
     */
    String sdcard;
    /**
     * Last folder and its listing, written on the worker thread. A null files (folder missing or
     * unreadable) is what the branches test to choose the empty view.
     */
    File dir, files[];

    /**
     * Replaced by a new adapter each time a load reaches the grid setup.
     */
    private ImageRecyclerAdapter imageRecyclerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_gallery, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            tag = bundle.getString("TAG");
            // Only an explicitly stored value replaces the default false.
            if (bundle.get("IsForDeletedImage") != null)
                isForDeletedImages = bundle.getBoolean("IsForDeletedImage");
        }

        progressBar = view.findViewById(R.id.progress_bar);
        gridView = view.findViewById(R.id.gridview);
        noItemView = view.findViewById(R.id.no_gallery_item);
        recyclerView = view.findViewById(R.id.rcv);
        // Plain two-column layout until a load replaces it with one that has a span lookup for ad
        // rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Started only after the views are bound, because onPreExecute shows progressBar and the
        // worker posts to noItemView and recyclerView.
        initImagesAsyc = new InitImagesAsyc();
        initImagesAsyc.execute();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreateView already started a load, so this only runs after the field has been cleared.
        // The premium button in popUp clears it, and so does onPause when it cancels an unfinished
        // load, so returning from that screen or to this one reloads the images.
        if (initImagesAsyc == null) {
            initImagesAsyc = new InitImagesAsyc();
            initImagesAsyc.execute();
        }
    }

    /**
     * retrieving the images
     */
    private boolean initForImages() {
        // Without an attached activity there is nothing to post UI work to, so the load reports
        // false and onPostExecute leaves the progress bar as it is.
        if (getActivity() == null) {
            return false;
        }
        // A fresh list for each load, so a repeated load doesn't append to the old paths.
        paths = new ArrayList<>();
        // A reload (fullscreenNotifyAction) starts from empty lists too.
        galleryImageModels = new ArrayList<>();
        sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        // This runs on the worker thread, so every view change is posted with runOnUiThread. This
        // default text is what the empty view shows for every tag except "m", which sets its own.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                noItemView.setText("We are not able to access images from gallery");
            }
        });

        // Each case fills paths and galleryImageModels for one source and then either installs the
        // adapter or shows the empty view; "m" and "imo" only show the empty view.
        switch (tag) {
            case "m": {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noItemView.setVisibility(View.VISIBLE);
                        noItemView.setText("We are not able to access images from Facebook Messenger");
                    }
                });
            }
            break;
            case "w": {
                // Stays null in the deleted-images branch and whenever the second folder can't be
                // listed.
                File[] businessFiles = null;
                if (isForDeletedImages) {
                    String pathToDeletedImages = Utilities.pathToDeletedImagesWhatsapp();
                    // Only a non-null path from Utilities leads to a listing here.
                    if (pathToDeletedImages != null) {
                        dir = new File(pathToDeletedImages);
                        files = dir.listFiles();
                    }
                } else {
                    // Both versions run the same query over the media table and keep the same
                    // rows.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Cursor cursor = null;
                        try {
                            // DATA is read only to filter by path; the grid gets content URIs
                            // built from the id.
                            String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                            // Newest first, so the 600 cap keeps the most recently added matches.
                            String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
                            cursor = SpyChatApplication.applicationInstance().getContentResolver().query(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    projection,
                                    null,
                                    null,
                                    sortOrder
                            );
                            int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                            int path_column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            long imageId;
                            String imagePath;
                            // moveToNext runs before the size test, so the cursor advances once
                            // more after the 600th model and then the loop ends. Skipped rows
                            // don't count toward the cap: if only every other row matches, about
                            // 1200 rows are read to collect 600.
                            while (cursor.moveToNext() && galleryImageModels.size() < 600) {
                                imageId = cursor.getLong(columnIndexID);
                                imagePath = cursor.getString(path_column);
                                // Rows whose path lacks the source's folder marker are skipped. A
                                // null path here, or a null cursor above, throws, and the catch
                                // below keeps the models collected so far without ad entries.
                                if (!imagePath.contains("WhatsApp Images")) {
                                    continue;
                                }
                                // The thumbnail URI puts the media id under the Thumbnails table
                                // and the full URI puts it under the media table; both are kept as
                                // strings with type "uri".
                                Uri thumbBaseUri = ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, imageId);
                                GalleryImageModel galleryImageModel = new GalleryImageModel();
                                galleryImageModel.id = imageId;
                                galleryImageModel.thumbUrl = thumbBaseUri.toString();
                                Uri fullUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                                galleryImageModel.fullUrl = fullUri.toString();
                                galleryImageModel.type = "uri";
                                galleryImageModels.add(galleryImageModel);
                            }
                            // Runs only when the loop finished without an exception; the returned
                            // list replaces the field, so the span lookup sees the ad entries.
                            galleryImageModels = Utilities.updatesGalleryImagesWithAds(galleryImageModels);
                        } catch (Exception ignore) {
                        } finally {
                            // Closed in finally so the cursor is released even when a column
                            // lookup or a row read throws.
                            if (cursor != null) cursor.close();
                        }
                    } else {
                        Cursor cursor = null;
                        try {
                            // Below Q this queries the media table too; Thumbnails._ID is the same
                            // "_id" column name.
                            String[] projection = new String[]{MediaStore.Images.Thumbnails._ID, MediaStore.Images.Media.DATA};
                            String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
                            cursor = SpyChatApplication.applicationInstance().getContentResolver().query(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    projection,
                                    null,
                                    null,
                                    sortOrder
                            );
                            int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID);
                            int path_column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            long imageId;
                            String imagePath;
                            while (cursor.moveToNext() && galleryImageModels.size() < 600) {
                                imageId = cursor.getLong(columnIndexID);
                                imagePath = cursor.getString(path_column);
                                if (!imagePath.contains("WhatsApp Images")) {
                                    continue;
                                }
                                Uri thumbBaseUri = ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, imageId);
                                GalleryImageModel galleryImageModel = new GalleryImageModel();
                                galleryImageModel.id = imageId;
                                galleryImageModel.thumbUrl = thumbBaseUri.toString();
                                Uri fullUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                                galleryImageModel.fullUrl = fullUri.toString();
                                galleryImageModel.type = "uri";
                                galleryImageModels.add(galleryImageModel);
                            }
                            galleryImageModels = Utilities.updatesGalleryImagesWithAds(galleryImageModels);
                        } catch (Exception ignore) {
                        } finally {
                            if (cursor != null) cursor.close();
                        }
                    }
                    // The folder listings run after the query and add to paths on their own;
                    // listFiles returns null for a missing or unreadable folder, which the
                    // empty-view test below uses.
                    dir = new File(sdcard + "/WhatsApp/Media/WhatsApp Images/");
                    files = dir.listFiles();
                    if (files != null) {
                        addFilePathToList(files);
                    }

                    // The second folder is listed the same way and appended after the first,
                    // before the shared reverse.
                    businessFiles = new File(sdcard + "/WhatsApp Business/Media/WhatsApp Business Images/").listFiles();
                    if (businessFiles != null) {
                        addFilePathToList(businessFiles);
                    }
                }
                // In the deleted-images branch this is the only place where the listed files are
                // added; the other branch added its folders above.
                if (isForDeletedImages && files != null) {
                    addFilePathToList(files);
                }

                // The empty text is shown and the adapter setup is skipped only when no folder
                // could be listed and no models were collected. In the deleted-images branch
                // businessFiles stays null, so only files decides this.
                if (files == null && businessFiles == null) {
                    if (galleryImageModels == null || galleryImageModels.size() <= 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noItemView.setVisibility(View.VISIBLE);
                            }
                        });
                        // Leaves the switch, so initForImages still returns true and onPostExecute
                        // hides the spinner; this load installs no adapter.
                        break;
                    }

                }
                // addFilePathToList appends each folder oldest first, so reversing puts the newest
                // first within each folder, and the folder added last comes first. Example: first
                // folder a1 (time 1), a2 (time 3), second folder b1 (time 2) gives [a1, a2, b1],
                // which reverses to [b1, a2, a1].
                Collections.reverse(paths);
                // The ad-filled result is copied into a new ArrayList that replaces the field
                // before the lookup and adapter read it.
                paths = new ArrayList<>(Utilities.updatesPathWithAds(paths));
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                // Ad entries in either list take both columns. The same position is checked
                // against paths and galleryImageModels independently, each guarded by its own
                // size.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // ad items take the full row
                        if (paths.size() > position && paths.get(position).equals("add_view")) {
                            return 2;
                        }
                        // Positions past the end of galleryImageModels fall through to one column.
                        if (galleryImageModels.size() > position && galleryImageModels.get(position).isForAd) {
                            return 2;
                        }

                        return 1;
                    }
                });

                // Layout manager and adapter are set together on the UI thread, and the adapter
                // gets the list objects this load ended with.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setLayoutManager(gridLayoutManager);
                        imageRecyclerAdapter = new ImageRecyclerAdapter(getActivity(), paths, galleryImageModels);
                        recyclerView.setAdapter(imageRecyclerAdapter);
                    }
                });
            }
            break;
            case "v": {
                // Viber
                Cursor cursor = null;
                try {

                    // Same newest-first query and 600 cap as the "w" branch, but a row is kept
                    // when its path contains the marker instead of skipped when it doesn't.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
                        cursor = SpyChatApplication.applicationInstance().getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                null,
                                null,
                                sortOrder
                        );
                        int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                        int path_column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        long imageId;
                        String imagePath;
                        while (cursor.moveToNext() && galleryImageModels.size() < 600) {
                            imageId = cursor.getLong(columnIndexID);
                            imagePath = cursor.getString(path_column);
                            if (imagePath.contains("Viber")) {
                                Uri thumbBaseUri = ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, imageId);
                                GalleryImageModel galleryImageModel = new GalleryImageModel();
                                galleryImageModel.id = imageId;
                                galleryImageModel.thumbUrl = thumbBaseUri.toString();
                                Uri fullUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                                galleryImageModel.fullUrl = fullUri.toString();
                                galleryImageModel.type = "uri";
                                galleryImageModels.add(galleryImageModel);
                            }
                        }
                        galleryImageModels = Utilities.updatesGalleryImagesWithAds(galleryImageModels);

                    } else {

                        String[] projection = new String[]{MediaStore.Images.Thumbnails._ID, MediaStore.Images.Media.DATA};
                        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
                        cursor = SpyChatApplication.applicationInstance().getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                null,
                                null,
                                sortOrder
                        );
                        int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID);
                        int path_column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        long imageId;
                        String imagePath;
                        while (cursor.moveToNext() && galleryImageModels.size() < 600) {
                            imageId = cursor.getLong(columnIndexID);
                            imagePath = cursor.getString(path_column);
                            if (imagePath.contains("Viber")) {
                                Uri thumbBaseUri = ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, imageId);
                                GalleryImageModel galleryImageModel = new GalleryImageModel();
                                galleryImageModel.id = imageId;
                                galleryImageModel.thumbUrl = thumbBaseUri.toString();
                                Uri fullUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                                galleryImageModel.fullUrl = fullUri.toString();
                                galleryImageModel.type = "uri";
                                galleryImageModels.add(galleryImageModel);
                            }
                        }
                        galleryImageModels = Utilities.updatesGalleryImagesWithAds(galleryImageModels);
                    }
                } catch (Exception ignore) {
                } finally {
                    if (cursor != null) cursor.close();
                }

                // These files aren't sorted by modification time the way addFilePathToList sorts
                // them, so after the reverse the order follows listFiles, which guarantees no
                // order.
                dir = new File(sdcard + "/viber/media/Viber Images/");
                files = dir.listFiles();
                // The empty view shows only when the folder can't be listed and the query found
                // nothing. With models but no folder, the grid is still set up, and paths stays
                // the empty list from the start of the load.
                if (files == null) {
                    if (galleryImageModels == null || galleryImageModels.size() <= 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noItemView.setVisibility(View.VISIBLE);
                            }
                        });
                        break;
                    }
                }
                if (files != null) {
                    String path;
                    for (File file : files) {
                        path = file.getPath();
                        // The lowercased full path is tested, so any folder or file name
                        // containing "sent" in any case, such as Sent/a.jpg, is left out.
                        if (!path.toLowerCase().contains("sent")) {
                            paths.add(path);
                        }
                    }
                    Collections.reverse(paths);
                    paths = new ArrayList<>(Utilities.updatesPathWithAds(paths));
                }
                // This lookup checks only paths, so model entries with isForAd get one column
                // here.
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // ad items take the full row
                        if (paths.size() > position && paths.get(position).equals("add_view")) {
                            return 2;
                        }

                        return 1;
                    }
                });

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setLayoutManager(gridLayoutManager);
                        imageRecyclerAdapter = new ImageRecyclerAdapter(getActivity(), paths,galleryImageModels);
                        recyclerView.setAdapter(imageRecyclerAdapter);
                    }
                });
            }

            break;
            case "al": {
                //Allo
                dir = new File(sdcard + "/Allo Media/");
                files = dir.listFiles();
                if (files != null) {
                    String path;
                    for (File file : files) {
                        path = file.getPath();
                        if (!path.toLowerCase().contains("sent")) {
                            // The name must contain one of the extensions in all lower or all
                            // upper case, so a mixed-case one such as .Jpg doesn't match. The test
                            // looks anywhere in the name, not only at its end.
                            if (file.getName().contains(".jpg") || file.getName().contains(".JPG") || file.getName().contains(".jpeg") || file.getName().contains(".JPEG")
                                    || file.getName().contains(".png") || file.getName().contains(".PNG") || file.getName().contains(".gif") || file.getName().contains(".GIF")
                                    || file.getName().contains(".bmp") || file.getName().contains(".BMP")) {
                                paths.add(path);
                            }
                        }
                    }
                    Collections.reverse(paths);
                    paths = new ArrayList<>(Utilities.updatesPathWithAds(paths));
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // ad items take the full row
                            if (paths.size() > position && paths.get(position).equals("add_view")) {
                                return 2;
                            }

                            return 1;
                        }
                    });
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setLayoutManager(gridLayoutManager);
                            // This adapter is built from paths alone.
                            imageRecyclerAdapter = new ImageRecyclerAdapter(getActivity(), paths);
                            recyclerView.setAdapter(imageRecyclerAdapter);
                        }
                    });

                } else {
                    // Shown only when the folder can't be listed; a listed folder with no matching
                    // images still gets a grid built from the filtered list.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noItemView.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
            break;
            // Nothing is loaded; the default text set at the start of the load is what shows.
            case "imo": {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noItemView.setVisibility(View.VISIBLE);
                    }
                });
            }
            break;
            case "tel": {
                Cursor cursor = null;
                try {
                    // Same query pattern and 600 cap as the "v" branch, keeping rows whose path
                    // contains this source's marker.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
                        cursor = SpyChatApplication.applicationInstance().getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                null,
                                null,
                                sortOrder
                        );
                        int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                        int path_column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        long imageId;
                        String imagePath;
                        while (cursor.moveToNext() && galleryImageModels.size() < 600) {
                            imageId = cursor.getLong(columnIndexID);
                            imagePath = cursor.getString(path_column);
                            if (imagePath.contains("Telegram")) {
                                Uri thumbBaseUri = ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, imageId);
                                GalleryImageModel galleryImageModel = new GalleryImageModel();
                                galleryImageModel.id = imageId;
                                galleryImageModel.thumbUrl = thumbBaseUri.toString();
                                Uri fullUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                                galleryImageModel.fullUrl = fullUri.toString();
                                galleryImageModel.type = "uri";
                                galleryImageModels.add(galleryImageModel);
                            }
                        }
                        galleryImageModels = Utilities.updatesGalleryImagesWithAds(galleryImageModels);
                    } else {
                        String[] projection = new String[]{MediaStore.Images.Thumbnails._ID, MediaStore.Images.Media.DATA};
                        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
                        cursor = SpyChatApplication.applicationInstance().getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                null,
                                null,
                                sortOrder
                        );
                        int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID);
                        int path_column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        long imageId;
                        String imagePath;
                        while (cursor.moveToNext() && galleryImageModels.size() < 600) {
                            imageId = cursor.getLong(columnIndexID);
                            imagePath = cursor.getString(path_column);
                            if (imagePath.contains("Telegram")) {
                                Uri thumbBaseUri = ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, imageId);
                                GalleryImageModel galleryImageModel = new GalleryImageModel();
                                galleryImageModel.id = imageId;
                                galleryImageModel.thumbUrl = thumbBaseUri.toString();
                                Uri fullUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                                galleryImageModel.fullUrl = fullUri.toString();
                                galleryImageModel.type = "uri";
                                galleryImageModels.add(galleryImageModel);
                            }
                        }
                        galleryImageModels = Utilities.updatesGalleryImagesWithAds(galleryImageModels);
                    }

                } catch (Exception ignore) {
                } finally {
                    if (cursor != null) cursor.close();
                }

                // The grid shows when the folder could be listed or the query above found images;
                // otherwise the empty text shows.
                dir = new File(sdcard + "/Telegram/Telegram Images/");
                files = dir.listFiles();
                if (files != null) {
                    // Sorted oldest first and filtered for "sent" like the "w" folders.
                    addFilePathToList(files);
                }
                if (files != null || galleryImageModels.size() > 0) {
                    Collections.reverse(paths);
                    paths = new ArrayList<>(Utilities.updatesPathWithAds(paths));
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // ad items take the full row
                            if (paths.size() > position && paths.get(position).equals("add_view")) {
                                return 2;
                            }

                            return 1;
                        }
                    });
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setLayoutManager(gridLayoutManager);
                            imageRecyclerAdapter = new ImageRecyclerAdapter(getActivity(), paths,galleryImageModels);
                            recyclerView.setAdapter(imageRecyclerAdapter);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noItemView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            break;
        }


        // Reached for every tag once the activity was attached at the start, whether or not any
        // image was found; the empty cases are told apart by the empty view, not by this value.
        return true;
    }

    /**
     * Sorts the listing oldest first by lastModified and appends to paths each path whose
     * lowercased form lacks "sent". Arrays.asList is backed by the array, so the sort also
     * reorders the caller's array.
     */
    private void addFilePathToList(File[] files) {
        String path;
        List<File> listOfFiles = Arrays.asList(files);

        // A failure while sorting is ignored, and the files are then appended in whatever order
        // the list holds.
        try {
            Collections.sort(listOfFiles, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // The sign of the long difference is returned instead of casting the
                    // difference to int, which overflows for files far apart in time:
                    // 3,000,000,000 ms is above the int limit of 2,147,483,647.
                    long difference = f1.lastModified() - f2.lastModified();
                    if (difference > 0) {
                        return 1;
                    } else if (difference == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        } catch (Exception ignore) {
        }
        for (File file : listOfFiles) {
            path = file.getPath();
            if (!path.toLowerCase().contains("sent")) {
                paths.add(path);
            }
        }


    }

    /**
     * Reloads the images, e.g. after images were added or deleted.
     */

    public void fullscreenNotifyAction(AlbumsModel albumsModel) {
        // Starts a separate load; this task isn't stored in initImagesAsyc, so onPause doesn't
        // cancel it.
        new InitImagesAsyc().execute();
    }


    /**
     * AsyncTask used to initialze the images.. before the recylcerview
     * is set up.
     */
    class InitImagesAsyc extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the spinner shows while the worker
            // queries and lists files.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs initForImages off the UI thread; its view changes reach the screen through
            // runOnUiThread posts.
            return initForImages();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A false result means the activity was gone, and the spinner is left as it is.
            if (result) {
                if (isForDeletedImages) {
                    // paths is non-null here because a true result means initForImages assigned
                    // it. When nothing was listed, the empty view switches to the auto-download
                    // info text, sized in pixels from the dimension resource.
                    if (paths.size() == 0) {
                        noItemView.setVisibility(View.VISIBLE);
                        noItemView.setText(getContext().getResources().getString(R.string.auto_download_info));
                        noItemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.defaultTextSize));
                    }
                    // Logging failures are swallowed so they can't stop the spinner from hiding
                    // below.
                    try {
                        Utilities.logEvent("Hide_Deleted_Image", "Deleted Images UI Opened");
                        if (paths != null) {
                            Utilities.logEvent("Hide_Deleted_Image", "Deleted Images Total Images -" + paths.size());
                        } else {
                            Utilities.logEvent("Hide_Deleted_Image", "Deleted Images Total Images -0");
                        }
                    } catch (Exception ignore) {
                    }
                }
                progressBar.setVisibility(View.GONE);
                // Covers the case where the fragment became visible before the load finished;
                // showDialog ignores the call if the dialog is already showing.
                if (isVisibleToUser && isForDeletedImages) {
                    showDialog();
                }
            }

        }
    }

    public void popUp(final Context context) {
        // Returns without a dialog when paths exists but is empty, including while a load is still
        // filling it, or when ads were purchased. While paths is still null, before any load has
        // assigned it, the dialog is shown.
        if (paths != null && paths.size() <= 0) {
            return;
        }
        if (NewBillingSingleton.getInstance(getContext()).isAdsPurchased()) {
            return;
        }


        final CustomDialog customDialog = new CustomDialog(context);
        dialog = customDialog.create();
        // Cancelling the dialog presses back on the activity, leaving the screen.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                getActivity().onBackPressed();
            }
        });
        customDialog.setDialogIcon(R.drawable.deleted);
        String message = context.getResources().getString(R.string.confirm_pop_txt_img);
        customDialog.setMessage(message);
        String title = context.getResources().getString(R.string.view_deleted_iamges);
        customDialog.setTitle(title);
        String positiveMessage = context.getResources().getString(R.string.go_premium);
        customDialog.setPositiveBtn(positiveMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface positiveDialog, int i) {
                dialog.dismiss();
                Utilities.openPremiumActivity();
                if (initImagesAsyc != null) {
                    initImagesAsyc = null;
                }
            }
        });
        String negativeMessage = context.getResources().getString(R.string.watch_video);
        customDialog.setNegativeBtn(negativeMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface negativeDialog, int i) {
                // Cleared before the ad so the load callback can't reopen the dialog while the ad
                // runs.
                isVisibleToUser = false;

                // The dialog is dismissed when the ad fails to load, when onAATAdShown fires or
                // when the ad closes; onAdShown leaves it open. The returned flag only feeds the
                // log below.
                boolean adShown = AdMob.get().showInterstitialAd(new AdMob.InterstitialAdEventHandler() {
                    @Override
                    public void onAdFailedToLoad() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onAdShown() {

                    }

                    @Override
                    public void onAATAdShown() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onAdClosed() {
                        dialog.dismiss();
                    }
                }, getActivity(), false, true, true);
                try {
                   // Logged inside a try so a logging failure doesn't escape the click handler.
                   Utilities.logEvent("Deleted Images", "Deleted Images Ad Shown -" + adShown);
                } catch (Exception ignore) {
                }


            }
        });
        dialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records visibility for onPostExecute and, in deleted-images mode, shows the dialog as
        // soon as the fragment becomes visible, even before the load has finished.
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && isForDeletedImages) {
            showDialog();
        }
    }

    private void showDialog() {
        // Skips when the dialog is already showing, so the calls from setUserVisibleHint and
        // onPostExecute open at most one dialog at a time.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        popUp(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancel(true) interrupts the worker, and onPostExecute is then not called. The field is
        // cleared, so onResume starts a new load afterwards.
        if (initImagesAsyc != null && initImagesAsyc.getStatus() != AsyncTask.Status.FINISHED) {
            initImagesAsyc.cancel(true);
            initImagesAsyc = null;
        }
    }
}
