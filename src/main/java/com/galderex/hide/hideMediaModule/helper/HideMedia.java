/*
 * Static helpers move, copy, delete and list media files between device storage and a hidden album
 * tree under PATH_TO_HIDE_HIDDEN_FOLDER, and build the dialogs and bottom sheet used to pick or
 * create albums. Most move paths turn a Uri string into a file path with getRealPathFromURI, then
 * moveToAppFolder renames the file into a destination folder and reports each item through
 * FileMovedListener with a 1-based index. Batch variants loop over their lists, and some collect
 * the successful paths for one MoveEventAware callback at the end. The album picker keeps
 * folderList and albumListAdapter in static fields so the create-album callback can refresh the
 * list it showed. File work runs synchronously on the caller's thread.
 */
package com.galderex.hide.hideMediaModule.helper;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.hideMediaModule.adapter.AlbumListAdapter;
import com.galderex.hide.utils.Constants;
import com.galderex.hide.utils.CustomDialog;
import com.flipboard.bottomsheet.BottomSheetLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class HideMedia {

    public static String TAG = "DEBUG_HIDE_MEDIA";

    /**
     * Shared only by showAlbumList and its create-album callback; each call to showAlbumList
     * replaces both fields, so a callback from an older sheet refreshes the newest list.
     */
    private static AlbumListAdapter albumListAdapter;
    private static List<String> folderList;
    /**
     * moveLogic assigns false here on its failed-delete paths; nothing in this class assigns true.
     */
    public static boolean isImageDeletedSusfully=false;

    /**
     * Builds <hidden root>/<albumName> and, only when that folder was just created, a "Main Album"
     * subfolder inside it. An album that already exists is left alone, so a missing "Main Album"
     * in it is not restored.
     */
    public static void initMediaDirectory(String albumName) {
        String abs_path = Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER + "/" + albumName;
        File hidden_album = new File(abs_path);
        if (!hidden_album.exists()) {
            if (hidden_album.mkdirs()) {
                File mainAlbum = new File(abs_path + "/Main Album");

                if (!mainAlbum.exists()) {
                    mainAlbum.mkdirs();
                }

                Log.d(TAG, albumName + " Directory Created");
            }
        }

    }

    /**
     * Resolves imgUri to a file path, makes sure the destination folder exists, then renames the
     * file into it under its own name. The listener gets the source path on success and null when
     * the Uri cannot be resolved or the rename fails; renameTo can fail when source and
     * destination are on different file systems.
     */
    public static void moveToAppFolder(Context context, Uri imgUri, String dest_location, int index, FileMovedListener fileMovedListener) {


        String sourcefile = HideMedia.getRealPathFromURI(context, imgUri + "");
        if (sourcefile == null) {
            fileMovedListener.onFileMoved(index, null);
            return;
        }
        File src = new File(sourcefile);

        File dest_dir = new File(dest_location);
        if (!dest_dir.exists()) {
            dest_dir.mkdirs();
        }

        // The destination keeps the source's file name, so a name already taken in the destination
        // folder can make the rename fail.
        File destination = new File(dest_dir, src.getName());

        // A source already under the destination returns with no listener call, so callers
        // counting callbacks see one fewer. The test is a substring match: for destination "/a/b",
        // a source "/a/bc/x.jpg" is skipped as well. The destination folder has already been
        // created by this point.
        if (sourcefile.contains(dest_location)) {
            return;
        }

        // The listener runs before the cleanup below. After a successful rename the source path
        // normally no longer exists, so the delete only runs if a file is still there.
        if (src.renameTo(destination)) {
            fileMovedListener.onFileMoved(index, sourcefile);
            Log.d(TAG, "File " + index + "moved to " + dest_location);

            /*
             * Delete Image After move
             */
            if (src.exists()) {
                if (src.delete()) {
                    Log.d(TAG, "File Deleted after move");
                } else {
                    Log.d(TAG, "Failed to delete after move");

                }
            }

        } else {
            fileMovedListener.onFileMoved(index, null);

        }
    }

    /**
     * Copies source to destination in 1 KB chunks, then removes the source's MediaStore image row,
     * deletes the source file and, if that worked, its video row too. When the file delete fails,
     * it falls back to a resolver delete by file Uri. I/O exceptions are printed and swallowed, so
     * the caller gets no signal of failure, and both streams are closed in finally.
     */
    public static void moveLogic(Context context, File source, File destination) {

        InputStream inStream = null;
        OutputStream outStream = null;
        try {

            inStream = new FileInputStream(source);
            outStream = new FileOutputStream(destination);

            byte[] buffer = new byte[1024];

            int length;
            //copy the file content in bytes
            while ((length = inStream.read(buffer)) > 0) {

                outStream.write(buffer, 0, length);

            }


            if (source.exists()) {


                ContentResolver contentResolver = context.getContentResolver();

                // The image row is matched by absolute path and removed before the file delete is
                // tried, whatever its outcome.
                contentResolver.delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA + "=?",
                        new String[]{
                                source.getAbsolutePath()
                        });

                if (source.delete()) {
                    contentResolver.delete(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media.DATA + "=?",
                            new String[]{
                                    source.getAbsolutePath()
                            });
                    Log.d(HideMedia.TAG, "File Deleted after move");
                } else {

                    try {
                        if( contentResolver.delete(Uri.fromFile(source), null, null)==0){
                            isImageDeletedSusfully=false;
                        }
                    }catch(Exception e){
                        Log.d(TAG, "Failed to delete after move ");
                        isImageDeletedSusfully=false;
                        e.printStackTrace();
                    }



                }
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {

            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }


    /**
     * Copy-then-delete variant that goes through moveLogic instead of renaming. It never calls the
     * listener, and a null or empty resolved path returns silently.
     */
    public static void moveToAppFolder2(Context context, Uri imgUri, String dest_location, int index, FileMovedListener fileMovedListener) {


        String sourcefile = HideMedia.getRealPathFromURI(context, imgUri + "");

        if (sourcefile == null || sourcefile.length() == 0) {
            return;
        }


        File src = new File(sourcefile);

        File dest_dir = new File(dest_location);
        if (!dest_dir.exists()) {
            dest_dir.mkdirs();
        }

        File destination = new File(dest_dir, src.getName());



        moveLogic(context, src, destination);
        Log.v(TAG, "Copy file successful.");

    }

    /**
     * Moves each item into FILE_EXPORT_PATH with an index starting at 1, so three items report
     * indices 1, 2 and 3.
     */
    public static void exportToPhone(List<String> mediaList, Context context, FileMovedListener fileMovedListener) {
        int index = 1;

        for (String item : mediaList) {

            moveToAppFolder(context, Uri.parse(item), Constants.HideMediaConstant.FILE_EXPORT_PATH, index, fileMovedListener);
            index++;
        }

    }


    public static void exportToPhone(String mediaPath, Context context, FileMovedListener fileMovedListener) {
        moveToAppFolder(context, Uri.parse(mediaPath), Constants.HideMediaConstant.FILE_EXPORT_PATH, 1, fileMovedListener);
    }

    /**
     * The target is external storage root + separator + folder_name; folder_name "Pictures" gives
     * "<root>/Pictures". Only one file is moved, reported with index 1.
     */
    public static void exportToPhoneV2(String file_path, String folder_name, Context context, FileMovedListener fileMovedListener) {

        String dcim_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folder_name;
        File dcim_dir = new File(dcim_path);
        if (!dcim_dir.exists()) {
            dcim_dir.mkdirs();
        }
        moveToAppFolder(context, Uri.parse(file_path), dcim_path, 1, fileMovedListener);
    }


    /**
     * Destination is <hidden root>/<albumName>/<dirName>; the single file is reported with index
     * 1.
     */
    public static void moveToAlbum(String mediaPath, String dirName, Context context, String albumName, FileMovedListener fileMovedListener) {
        String dest_location = Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER + "/" + albumName + "/" + dirName;
        moveToAppFolder(context, Uri.parse(mediaPath), dest_location, 1, fileMovedListener);
    }


    /**
     * Null or empty lists return without any callback. Each result, null included, is forwarded
     * with its 1-based index.
     */
    public static void moveToAlbum(List<String> mediaList, String dirName, Context context, String albumName, FileMovedListener fileMovedListener) {


        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }
        int index = 1;
        List<String> MovedMediaPaths = new ArrayList<>();

        for (String item : mediaList) {

            String dest_location = Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER + "/" + albumName + "/" + dirName;
            moveToAppFolder(context, Uri.parse(item), dest_location, index, new FileMovedListener() {
                @Override
                public void onFileMoved(int index, String mediaPath) {
                    MovedMediaPaths.add(mediaPath);
                    fileMovedListener.onFileMoved(index, mediaPath);
                }
            });
            index++;
        }

    }


    /**
     * An empty dirName sends files to FILE_EXPORT_PATH instead of an album folder. Only non-null,
     * non-empty paths are collected. Because moveToAppFolder calls its listener synchronously, the
     * list is complete when OnMediaMoveCompelete fires once at the end: three items with one
     * failure give a list of two.
     */
    public static void moveToAlbum2(List<String> mediaList, String dirName, Context context, String albumName, MoveEventAware moveEventAware) {

        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }

        int index = 1;
        List<String> movedMediaPaths = new ArrayList<>();

        String dest_location = Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER + "/" + albumName + "/" + dirName;
        // dirName must not be null, or length() throws. With "", the album path built above ends
        // in a slash and is then replaced.
        if (dirName.length() == 0) {
            checkDCIM();
            dest_location = Constants.HideMediaConstant.FILE_EXPORT_PATH;
        }
        for (String item : mediaList) {


            moveToAppFolder(context, Uri.parse(item), dest_location, index, new FileMovedListener() {
                @Override
                public void onFileMoved(int index, String mediaPath) {
                    if (mediaPath != null && mediaPath.length() > 0) {
                        movedMediaPaths.add(mediaPath);
                    }
                }

            });
            index++;
        }
        moveEventAware.OnMediaMoveCompelete(movedMediaPaths);

    }

    /**
     * The listener runs only when the file exists: true after a successful delete, false when
     * delete fails. A missing file gets no callback.
     */
    public static void deleteMedia(String media_path, FileDeleteListener fdl) {
        File to_delete = new File(media_path);
        if (to_delete.exists()) {
            if (to_delete.delete()) {
                fdl.onFileDelete(true);
            } else {
                fdl.onFileDelete(false);
            }
        }
    }


    /**
     * Deletes each path and collects the ones removed; missing files and failed deletes are left
     * out. The single callback gets the collected list, which may be empty, while a null or empty
     * input list gets no callback.
     */
    public static void deleteMedia(List<String> arr, MoveEventAware moveEventAware) {

        if (arr == null || arr.isEmpty()) {
            return;
        }

        List<String> movedMediaPaths = new ArrayList<>();

        for (String item : arr
        ) {

            File to_delete = new File(item);
            if (to_delete.exists()) {

                if (to_delete.delete()) {

                    movedMediaPaths.add(item);

                }

            }


        }
        moveEventAware.OnMediaMoveCompelete(movedMediaPaths);

    }


    /**
     * Returns the duration in milliseconds: 0 for a null or empty path, -1 on any exception. A
     * source with no duration key gives a null string, which parseLong rejects, so that case also
     * returns -1.
     */
    public static long getMetaData(Context context, String path) {

        if (path == null || path.isEmpty()) {
            return 0;
        }

        try {
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, Uri.parse(path));
            String time = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION);

            long timeInmillisec = Long.parseLong(time);
            retriever.release();
            return timeInmillisec;
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * Splits milliseconds into hours, minutes and seconds and pads each to two digits: 3,723,000
     * ms gives 1 h, 123,000 ms left = 2 min, 3,000 ms = 3 s, so "01:02:03". Hours over 99 print
     * more digits, and -1 from getMetaData prints "00:00:00".
     */
    public static String getDurationFormat(long iDuration) {
        StringBuffer buf = new StringBuffer();

        int hour = (int) (iDuration / (60 * 60 * 1000));
        int min = (int) ((iDuration % (60 * 60 * 1000)) / (60 * 1000));
        int second = (int) ((iDuration % 60000) / 1000);

        buf.append(String.format("%02d", hour))
                .append(":")
                .append(String.format("%02d", min))
                .append(":")
                .append(String.format("%02d", second));

        return buf.toString();
    }



    /**
     * Each item is a thumbnail path. The thumbnail is deleted first, then the video path is made
     * by removing "thumbNails/": ".../Videos/thumbNails/a.jpg" becomes ".../Videos/a.jpg". That
     * video is renamed into FILE_EXPORT_PATH, so it must share the thumbnail's file name in the
     * parent folder.
     */
    public static void exportVidAndDelThumb(List<String> mediaSelected, Context context, String mediaType, MoveEventAware moveEventAware) {

        if (mediaSelected == null || mediaSelected.isEmpty()) {
            return;
        }

        String dest_location = Constants.HideMediaConstant.FILE_EXPORT_PATH;
        List<String> movedMediaPaths = new ArrayList<>();

        for (String item : mediaSelected
        ) {

            File to_delete = new File(item);
            if (to_delete.exists()) {

                if (to_delete.delete()) {
                    // The thumbnail path is recorded as soon as the thumbnail is deleted, so it is
                    // reported even when the video move fails.
                    movedMediaPaths.add(item);

                    String vid_path_new = item.replace("thumbNails/","");
                    File videoFile=new File(vid_path_new);

                    File dest_dir = new File(dest_location);
                    if (!dest_dir.exists()) {
                        dest_dir.mkdirs();
                    }

                    File destination = new File(dest_dir, videoFile.getName());
                    if (videoFile.renameTo(destination)) {

                        /*
                         * Delete Video After move
                         */
                        if (videoFile.exists()) {
                            if (videoFile.delete()) {
                                Log.d(TAG, "Video Deleted after move");
                            } else {
                                Log.d(TAG, "Video Failed to delete after move");
                            }
                        }

                    }else{
                        // A failed move shows a toast through context, which is why this method
                        // needs one.
                        Toast.makeText(context, "Failed to move", Toast.LENGTH_SHORT).show();
                    }


                }

            }


        }
        moveEventAware.OnMediaMoveCompelete(movedMediaPaths);

    }

    /**
     * Same thumbnail-to-video path rule as exportVidAndDelThumb, but both files are deleted. Only
     * thumbnail paths are reported, and the video delete result is not checked.
     */
    public static void delVidAndThumb(List<String> mediaSelected, MoveEventAware moveEventAware) {

        if (mediaSelected == null || mediaSelected.isEmpty()) {
            return;
        }

        List<String> movedMediaPaths = new ArrayList<>();

        for (String item : mediaSelected
        ) {

            File to_delete = new File(item);
            if (to_delete.exists()) {

                if (to_delete.delete()) {
                    movedMediaPaths.add(item);

                    String vid_path_new = item.replace("thumbNails/","");

                    File to_delete2 = new File(vid_path_new);
                    if(to_delete2.exists()){
                        to_delete2.delete();
                    }

                }

            }


        }
        moveEventAware.OnMediaMoveCompelete(movedMediaPaths);

    }

    /**
     * Fills a bottom sheet with the subfolders of <hidden root>/Images and passes clicks to
     * directoryClickListener. The "create album" entry opens the new-folder dialog. On success,
     * folderList is cleared and refilled in place and the adapter is notified; on failure a toast
     * is shown.
     */
    public static void showAlbumList(Context context, BottomSheetLayout bottomSheetLayout, DirectoryClickListener directoryClickListener) {


        View mcontentView = LayoutInflater.from(context).inflate(R.layout.album_list, bottomSheetLayout, false);

        RecyclerView rcv = mcontentView.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(context));

        folderList = getFolderList("Images");
        albumListAdapter = new AlbumListAdapter(context, folderList);
        albumListAdapter.setDirectoryListener(directoryClickListener);

        rcv.setAdapter(albumListAdapter);


        TextView createAlbum = mcontentView.findViewById(R.id.createAlbum);
        createAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideMedia.showDialogToCreateNewDir(context, new DirectoryCreated() {
                    @Override
                    public void onDirectoryCreated(boolean isCreated, String folderName) {
                        if (isCreated) {
                            folderList.clear();
                            folderList.addAll(getFolderList("Images"));
                            albumListAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, "Failed to created Album", Toast.LENGTH_SHORT).show();
                        }


                    }
                });
            }
        });

        bottomSheetLayout.showWithSheetView(mcontentView);
    }

    /**
     * Lists absolute paths of the regular files directly inside <hidden
     * root>/<albumName>/<folder>, without going into subfolders. A path that is not a directory
     * gives an empty list.
     */
    public static List<String> getMediaFromSelectedDir(String folder, String albumName) {
        List<String> mediaList = new ArrayList<>();
        String path = Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER + "/" + albumName + "/" + folder;
        File directory = new File(path);


        if (directory.isDirectory()) {

            for (File file : directory.listFiles()) {
                if (file.isFile()) {
                    Log.d(TAG, file.getAbsolutePath());
                    mediaList.add(file.getAbsolutePath());
                }
            }


        } else {
            Log.d(TAG, "There is something problem getting files from " + folder + " directory");
        }

        return mediaList;
    }


    /**
     * Makes sure the export folder exists before moveToAlbum2 moves files into it.
     */
    public static void checkDCIM() {
        File dcim = new File(Constants.HideMediaConstant.FILE_EXPORT_PATH);
        if (!dcim.exists()) {
            dcim.mkdirs();
        }
    }

    /**
     * Returns the names of the immediate subfolders. The album folder must exist: listFiles
     * returns null for a missing path, and the loop would then throw NullPointerException. The
     * order follows listFiles, which is unspecified.
     */
    public static List<String> getFolderList(String albumName) {
        List<String> folderList = new ArrayList<>();
        String path = Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER + "/" + albumName;
        File directory = new File(path);


        for (File file : directory.listFiles()) {
            if (file.isDirectory()) {
                folderList.add(file.getName());
            }
        }

        return folderList;
    }

    public static void createConfirmDialog(Context context, String title, String msg, ConfirmDialog confirmDialog) {
        // ad is created before the buttons are set, so both listeners can capture and dismiss that
        // same dialog. Yes runs the callback with ad and the button id, then dismisses.
        CustomDialog customDialog = new CustomDialog(context);

        customDialog.setTitle(title);
        customDialog.setMessage(msg);

        AlertDialog ad = customDialog.create();

        customDialog.setNegativeBtn(SpyChatApplication.applicationInstance().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ad.dismiss();
            }
        });

        customDialog.setPositiveBtn(SpyChatApplication.applicationInstance().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                confirmDialog.onClickYes(ad, i);
                ad.dismiss();
            }
        });

        ad.show();
    }
    public static void createConfirmDialog(Context context, String title, String msg, int logo,ConfirmDialog confirmDialog) {
        // Same flow as the overload above, with an icon resource added before the dialog is
        // created.
        CustomDialog customDialog = new CustomDialog(context);

        customDialog.setTitle(title);
        customDialog.setMessage(msg);
        customDialog.setDialogIcon(logo);

        AlertDialog ad = customDialog.create();

        customDialog.setNegativeBtn(SpyChatApplication.applicationInstance().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ad.dismiss();
            }
        });

        customDialog.setPositiveBtn(SpyChatApplication.applicationInstance().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                confirmDialog.onClickYes(ad, i);
                ad.dismiss();
            }
        });

        ad.show();
    }



    /**
     * The dialog can't be cancelled by touching outside it. "No" closes it with no callback, and
     * Yes with empty text returns with no callback. Otherwise the folder is made under "Images",
     * and the callback gets true with the name, or false with "".
     */
    public static void showDialogToCreateNewDir(Context context, DirectoryCreated directoryCreated) {
        View alertView = LayoutInflater.from(context).inflate(R.layout.popup_create_dir, null, false);
        EditText editText = alertView.findViewById(R.id.dir_name_et);


        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(SpyChatApplication.applicationInstance().getString(R.string.create_new_album));
        builder.setView(alertView);

        builder.setNegativeButton("No", null);

        builder.setPositiveButton(SpyChatApplication.applicationInstance().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                String dir_name = editText.getText().toString();

                if (dir_name.isEmpty()) {
                    return;
                }

                if (HideMedia.createNewDir(dir_name, "Images")) {
                    directoryCreated.onDirectoryCreated(true, dir_name);
                } else {
                    directoryCreated.onDirectoryCreated(false, "");
                }

                dialogInterface.dismiss();

            }
        });

        builder.show();
    }


    /**
     * True only when the folder did not exist and mkdirs created it, so an existing name gives
     * false. mkdirs also creates any missing parents, so a name with "/" makes nested folders.
     */
    public static boolean createNewDir(String name, String albumName) {
        String abs_path = Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER + "/" + albumName;
        File directory = new File(abs_path + "/" + name);

        if (!directory.exists()) {
            if (directory.mkdirs()) {
                Log.d(TAG, name + " directory created");
                return true;
            }
        }
        return false;
    }

    /**
     * index is the 1-based position in the batch, and mediaPath is the source path moved, or null
     * on failure.
     */
    public interface FileMovedListener {
        void onFileMoved(int index, String mediaPath);
    }

    /**
     * Receives only the paths whose operation succeeded, once per batch.
     */
    public interface MoveEventAware {
        void OnMediaMoveCompelete(List<String> movedPaths);
    }

    public interface MediaSelected {
        void onMediaSelected(int count, List<String> selectedFiles);
    }

    /**
     * deleted is the result of File.delete on a file that existed.
     */
    public interface FileDeleteListener {
        void onFileDelete(boolean deleted);
    }

    /**
     * Dir_name is the new folder name on success and "" on failure.
     */
    public interface DirectoryCreated {
        void onDirectoryCreated(boolean createdSuccessfully, String Dir_name);
    }

    public interface DirectoryClickListener {
        void onDirectoryClick(RecyclerView.ViewHolder vh, int position);
    }

    /**
     * Receives the confirm dialog itself and the id of the button pressed.
     */
    public interface ConfirmDialog {
        void onClickYes(DialogInterface dialogInterface, int position);
    }


    /**
     * Without a cursor, the Uri's path part is returned as is. Otherwise the DATA column of the
     * first row is read, and null is returned when the provider has no such column or no row.
     */
    public static String getRealPathFromURI(Context context, String contentUri) {
        Uri uri = Uri.parse(contentUri);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            boolean hasRow = cursor.moveToFirst();
            // MediaStore's image and video tables use the same DATA column name, so video content
            // Uris also resolve through this lookup.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = null;
            if (idx != -1 && hasRow)
                path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }


}
