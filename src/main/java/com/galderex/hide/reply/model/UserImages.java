/*
 * Static helpers cache profile images per tag and sender. getImageFile looks up an ImageCache row
 * through ORMLite on a new thread, decodes its bytes and reports through the completion handler.
 * setImage with a Bitmap records the save time in seconds under "tag_sender" and writes a JPEG
 * into the cache folder on a new thread. canSaveImage reads those times to limit saves per key.
 * Icons live in a separate in-memory map keyed "sender_tag". All of this state is static, shared
 * by every caller, and held only in process memory apart from the JPEG files.
 */
package com.galderex.hide.reply.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.util.Log;
import android.widget.ImageView;

import com.galderex.hide.database.helper.DatabaseHelper;
import com.galderex.hide.interfaces.UserImagesCompletionHandler;
import com.galderex.hide.models.ImageCache;
import com.galderex.hide.utils.Constants;
import com.galderex.hide.utils.Utilities;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class UserImages {

    /**
     * Keyed sender then tag, the reverse of the "tag_sender" keys used for save times and file
     * names.
     */
    private static HashMap<String, Icon> imageIcons = new HashMap<>();

    /**
     * Values are epoch seconds, written by setImage(Bitmap) and read by canSaveImage.
     */
    private static ConcurrentHashMap<String, Long> imageLastSyncTime = new ConcurrentHashMap<>();
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, that is two hours, used by shouldUpdateImage.
     */
    private static long imageMinAgeInMilliSeconds = (2 * 60 * 60 * 1000);

    /**
     * Always returns null. The result arrives on a new background thread, through
     * onImageLoaded(bitmap, position) or onImageNotLoaded, so UI work in the handler must be
     * posted to the main thread.
     */
    public static Bitmap getImageFile(final Context context, final DatabaseHelper databaseHelper, final int position, final String tag, final String sender, ImageView imageView, final UserImagesCompletionHandler userImagesCompletionHandler) {


        try {

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {

                        // Without a helper there is no DAO to query, so the handler is told the
                        // image is missing.
                        if (databaseHelper == null) {
                            if (null != userImagesCompletionHandler) {
                                userImagesCompletionHandler.onImageNotLoaded();
                            }
                            return;
                        }

                        String imageCacheId = Utilities.prepareIdForImageCache(tag, sender);

                        Dao<ImageCache, Integer> imageCacheDao = databaseHelper.getImageCachesDao();

                        if (imageCacheDao != null) {
                            // queryForFirst returns the first row whose id matches, or null when
                            // there is none.
                            ImageCache cachedImage = imageCacheDao.queryForFirst(imageCacheDao.queryBuilder().where().eq("id", imageCacheId).prepare());
                            if (cachedImage != null && cachedImage.getImageBytes() != null) {
                                // decodeByteArray returns null for bytes it cannot decode, which
                                // leads to onImageNotLoaded.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(cachedImage.getImageBytes(), 0, cachedImage.getImageBytes().length);
                                // When a bitmap decodes but no handler is given, nothing is
                                // reported.
                                if (null != userImagesCompletionHandler && bitmap != null) {
                                    userImagesCompletionHandler.onImageLoaded(bitmap, position);
                                } else if (bitmap == null) {
                                    if (null != userImagesCompletionHandler) {
                                        userImagesCompletionHandler.onImageNotLoaded();
                                    }
                                }
                            } else {

                                // No cached image for this id

                                if (null != userImagesCompletionHandler) {
                                    userImagesCompletionHandler.onImageNotLoaded();
                                }
                            }
                        } else {

                            if (null != userImagesCompletionHandler) {
                                userImagesCompletionHandler.onImageNotLoaded();
                            }
                        }
                    } catch (Exception e) {
                        // Any query or decode exception ends up as onImageNotLoaded.
                        Log.e("Marlo", "hello " + e.toString());
                        if (null != userImagesCompletionHandler) {
                            userImagesCompletionHandler.onImageNotLoaded();
                        }
                    }
                }
            });
            thread.start();

        } catch (Exception e) {
            // Covers a failure to create or start the thread, before run() can report anything.
            if (null != userImagesCompletionHandler) {
                userImagesCompletionHandler.onImageNotLoaded();
            }
        }
        return null;
    }

    public static boolean canSaveImage(final Context context, final String tag, final String sender) {
        if (imageLastSyncTime == null) {
            imageLastSyncTime = new ConcurrentHashMap<>();
        }
        String key = tag + "_" + sender;
        // The key uses tag then sender, matching what setImage(Bitmap) records.
        Long lastSavedTime = imageLastSyncTime.get(key);

        // at most one save per key per day (times in seconds)
        return lastSavedTime == null || new Date().getTime() / 1000 - lastSavedTime >= (1 * 60 * 60 * 24);
    }

    /**
     * Returns null when the context is null or no icon is stored for "sender_tag".
     */
    public static Icon getIcon(Context context, String tag, String sender) {
        try {
            if (context != null && imageIcons != null) {
                return imageIcons.get(sender + "_" + tag);
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Ignores a null image or context; otherwise replaces any icon already stored under the same
     * key.
     */
    public static void setImage(Context context, String tag, String sender, Icon image) {
        try {
            if (image != null && context != null) {
                imageIcons.put(sender + "_" + tag, image);
            }
        } catch (Exception e) {

        }
    }

    public static void setImage(final Context context, final String tag, final String sender, final Bitmap image) {
        try {
            if (image != null && context != null) {
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            String key = tag + "_" + sender;
                            if (imageLastSyncTime == null) {
                                imageLastSyncTime = new ConcurrentHashMap<>();
                            }
                            // The time is recorded before the file is written, so canSaveImage
                            // blocks this key for a day even if the write later throws.
                            imageLastSyncTime.put(key, new Date().getTime() / 1000);

                            File cacheFolder = new File(Constants.DpConstants.PATH_TO_CACHE_Profile_IMAGE_Whatsapp_FOLDER);
                            if (!cacheFolder.exists()) {
                                cacheFolder.mkdirs();
                            }
                            // The same tag and sender always give the same file name, so a new
                            // save overwrites the older JPEG.
                            String imageFileName = tag + "_" + sender + ".jpg";
                            File file = new File(cacheFolder, imageFileName);
                            // A tag or sender containing path parts such as "../" could resolve
                            // outside the cache folder; such saves are dropped.
                            if (!isInsideFolder(cacheFolder, file)) {
                                return;
                            }
                            FileOutputStream out = new FileOutputStream(file);
                            // JPEG at quality 70 of 100.
                            image.compress(Bitmap.CompressFormat.JPEG, 70, out);
                            out.flush();
                            out.close();
                        } catch (Exception e) {

                        }
                    }
                });
                thread.start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The trailing
     * separator keeps "/cache/img2/a.jpg" from counting as inside "/cache/img". An IOException
     * reaches the caller's catch, and the save is skipped.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * True when there is no row, no bytes, or the row is older than two hours; for example, an
     * update three hours ago gives 10,800,000 > 7,200,000 ms.
     */
    private static boolean shouldUpdateImage(ImageCache cache) {
        return (cache == null || cache.getImageBytes() == null || (new Date().getTime() - cache.getUpdatedOn().getTime()) > imageMinAgeInMilliSeconds);
    }

}
