/*
 * Finds the file path of a video's micro thumbnail from a video content Uri. It first resolves the
 * Uri to its media store id with getFileId, then queries the thumbnails table for that id. The
 * getThumbnail call runs before the query so the media store creates the micro thumbnail if it is
 * missing, and the bitmap it returns is discarded.
 */
package com.galderex.hide.hideMediaModule.helper;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class GalleryVideoThumbPath {

    public static String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};

    public static String[] mediaColumns = {MediaStore.Video.Media._ID};

    public static String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " = ?";

    public static String getThumbnailPathForLocalFile(Activity context, Uri fileUri) {

        long fileId = getFileId(context, fileUri);

        MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                fileId, MediaStore.Video.Thumbnails.MICRO_KIND, null);

        String[] selectionArgs = new String[]{"" + fileId};

        Cursor thumbCursor = context.getContentResolver().query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                selection, selectionArgs, null);

        if (thumbCursor.moveToFirst()) {
            String path = thumbCursor.getString(thumbCursor
                    .getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            thumbCursor.close();
            return path;
        }

        thumbCursor.close();
        return null;
    }

    // Get file id to properly navigate in the video content URI
    // all content provider requires an ID to identify the data
    public static long getFileId(Activity context, Uri fileUri) {
        Cursor cursor = context.getContentResolver()
                .query(fileUri, mediaColumns, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // The id is read with getInt and widened to long. 0 is returned when the Uri matches
            // no row or the query gives no cursor.
            long id = cursor.getInt(cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            cursor.close();
            return id;
        }
        if (cursor != null) cursor.close();

        return 0;
    }


}
