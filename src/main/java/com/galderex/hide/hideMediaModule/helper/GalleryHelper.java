/*
 * Builds album lists from the device media store and from the app's hidden folder, and moves
 * videos into that folder after saving a thumbnail. The image and video queries pass a cursor
 * sorted newest first to getAllDirectoriesWithMedia, which groups file paths by parent directory,
 * so each album's cover is its newest item. getHidenMedia builds the same AlbumsModel shape from
 * the hidden folder on disk instead of the media store. createVideoThumbAndMoveFile writes the
 * thumbnail before handing the file to HideMedia.moveLogic, so a missing thumbnail or a failed
 * write leaves the video where it was.
 */
package com.galderex.hide.hideMediaModule.helper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.galderex.hide.R;
import com.galderex.hide.utils.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class GalleryHelper {
    String storage = Environment.getExternalStorageState();

    /**
     * This function logs the names of all folders at the root of the external storage, none when
     * the root can't be listed.
     */
    public void getAllFoldersName(Context context) {
        File file = Environment.getExternalStorageDirectory();
        Log.d("GalleryHelper", "Directory: " + file.getAbsolutePath() + "\n");
        File[] folders = file.listFiles();
        if (folders == null) return;
        for (File folder : folders) {
            if (folder.isDirectory()) {
                Log.d("GalleryHelper", "getAllFoldersName: " + folder.getName());
            }
        }
    }


    /**
     * THis function used to get that are the folder Available on the gallery..
     * Folder name path and first image in string.
     */
    public static ArrayList<AlbumsModel> getGalleryAlbumImages(Activity activity) {
        // DATA is listed first because getAllDirectoriesWithMedia reads the path from column 0.
        // Sorting by date_added descending makes the first file met in each folder its newest, and
        // that file becomes the album cover. managedQuery leaves the cursor's lifecycle to the
        // activity, so the cursor is not closed here.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        Cursor ImageCursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
        return getAllDirectoriesWithMedia(ImageCursor);
    }

    /**
     * THis function used to get that are the folder Available on the gallery..
     * Folder name path and first video in string.
     */
    public static ArrayList<AlbumsModel> getGalleryAlbumVideos(Activity activity) {
        // Uses the same column order and sort as the image query, so column 0 holds the video file
        // path.
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
        Cursor videoCursor = activity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
        return getAllDirectoriesWithMedia(videoCursor);
    }

    /**
     * THis function sed to get the all images in path whihc is pass in this function..
     */
    public static ArrayList<String> getAllImagesOfFolder(String path) {
        // Names are appended straight to path, so path must end with a separator, e.g.
        // "/sdcard/DCIM/" plus "a.jpg" gives "/sdcard/DCIM/a.jpg". Empty files and names starting
        // with a dot are skipped. If list() returns null, the exception is caught and an empty
        // list is returned.
        File imageFile = new File(path);
        ArrayList<String> allImagesPath = new ArrayList<>();
        try {
            if (imageFile.exists() && imageFile.isDirectory()) {
                for (String imageName : imageFile.list()) {
                    if (isImage(imageName)) {
                        if (new File(path + imageName).length() > 0) {
                            if (!imageName.startsWith(".")){
                                allImagesPath.add(path + imageName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allImagesPath;
    }



    /***
     * THis function is used to check that the file is image or not.
     */
    private static boolean isImage(String valString) {
        try {
            String ext;
            // The extension keeps its dot, e.g. "IMG.JPG" gives ".JPG", which matches because the
            // comparison ignores case. For a name with no dot, lastIndexOf returns -1, substring
            // throws, and the catch below returns false.
            ext = valString.substring(valString.lastIndexOf("."), valString.length());
            if (ext != null) {
                return ext.equalsIgnoreCase(".jpeg") || ext.equalsIgnoreCase(".jpg")
                        || ext.equalsIgnoreCase(".png") || ext.equalsIgnoreCase(".gif")
                        || ext.equalsIgnoreCase(".tiff") || ext.equalsIgnoreCase(".bmp");
            } else {
                return false;
            }
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * This function is used to get all the directory with the media images...
     */
    private static ArrayList<AlbumsModel> getAllDirectoriesWithMedia(
            Cursor imageCursor) {
        // A null cursor yields null rather than an empty list, so callers must check for null.
        if (imageCursor == null) {
            return null;
        }
        imageCursor.moveToFirst();
        int columnIndex = 0;
        int imageCursorCount = imageCursor.getCount();
        // newAlbumPath records the parents already seen, albums keeps those parents in the order
        // they first appear, and pathHashMap finds the album to append to when a parent repeats.
        TreeSet<String> newAlbumPath = new TreeSet<>();
        ArrayList<AlbumsModel> albums = new ArrayList<>();
        HashMap<String, AlbumsModel> pathHashMap = new HashMap<>();
        for (int i = 0; i < imageCursorCount; i++) {
            String imagePath = imageCursor.getString(columnIndex).trim();
            // For "/storage/emulated/0/Pictures/a.jpg" the parent is
            // "/storage/emulated/0/Pictures", and the folder name below becomes "Pictures".
            String parent = imagePath.substring(0, imagePath.lastIndexOf("/"));
            // add returns true only the first time a parent appears, so that first and newest path
            // becomes folderImagePath.
            if (newAlbumPath.add(parent)) {
                AlbumsModel album = new AlbumsModel();
                album.folderName = parent.substring(parent.lastIndexOf("/") + 1, parent.length());// /storage/emulated/0/Pictures
                album.folderImages.add(imagePath);
                album.folderImagePath = imagePath;
                albums.add(album);
                pathHashMap.put(parent, album);
            } else if (newAlbumPath.contains(parent)) {
                AlbumsModel album1 = pathHashMap.get(parent);
                album1.folderImages.add(imagePath);
            }
            // Advancing once per counted row walks the cursor exactly getCount times, starting
            // from the first row.
            imageCursor.moveToNext();
        }
        return albums;
    }

    /**
     * Each subdirectory of the hidden folder becomes an album holding the absolute paths of the
     * plain files directly inside it, and nested directories are not searched. Albums with no
     * files are dropped. The first file in whatever order listFiles returns them becomes the
     * cover.
     */
    public static List<AlbumsModel> getHidenMedia(String hiddenFolderPath) {
        String folderPath = Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER + File.separator + hiddenFolderPath;
        List<AlbumsModel> albumsModels = new ArrayList<>();
        File folder = new File(folderPath);
        File listFile[] = folder.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    AlbumsModel albumsModel = new AlbumsModel();
                    albumsModel.setFolderName(listFile[i].getName());

                    File[] hiddenMedia = listFile[i].listFiles();
                    if (hiddenMedia != null) {
                        List<String> strings = new ArrayList<>();
                        for (File hiddenItem : hiddenMedia) {
                            if (!hiddenItem.isDirectory()) {
                                strings.add(hiddenItem.getAbsolutePath());
                            }
                        }
                        albumsModel.setImageoffodler(strings);
                    }
                    if (albumsModel.getImageoffodler().size() != 0) {
                        albumsModel.setFolderImagePath(albumsModel.getImageoffodler().get(0));
                        albumsModels.add(albumsModel);
                    }
                }
            }

        }
        return albumsModels;
    }

    public static String createVideoThumbAndMoveFile(Context context, String filePath, String folderName, boolean moveTo) {
        // Returns null for an empty path or an I/O error. It returns a localized message string
        // both when no thumbnail can be made and on success, so a non-null result alone does not
        // mean the move happened.
        if (filePath == null || filePath.length() == 0) return null;
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath,
                MediaStore.Images.Thumbnails.MICRO_KIND);
        if (thumb == null) {
            return context.getResources().getString(R.string.one_more_file_corrupt);
        }
        // mkdir creates only the last directory level, so the parent of VIDEO_THUMB_PATH must
        // already exist.
        File thumbDir = new File(Constants.HideMediaConstant.VIDEO_THUMB_PATH);
        if (!thumbDir.exists()) {
            thumbDir.mkdir();
        }
        File mediaFile = new File(filePath);
        // The PNG thumbnail keeps the video's file name unchanged, extension included, e.g.
        // "clip.mp4" inside the thumbnail directory.
        File dest = new File(thumbDir, mediaFile.getName());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dest);
            thumb.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            // Move the actual video
            String folderPath = Constants.HideMediaConstant.HIDDEN_VIDEO_DEFAULT_DIR_PATH + folderName;
            // folderName is appended without a separator, so HIDDEN_VIDEO_DEFAULT_DIR_PATH has to
            // end with one for folderName to name a subdirectory.
            File folder = new File(folderPath);
            File newMediaFile = new File(folder, mediaFile.getName());
            HideMedia.moveLogic(context, mediaFile, newMediaFile);
            return context.getResources().getString(R.string.file_successfully_moved);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream when opening succeeded but compress threw before the close in the
            // try block ran.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
