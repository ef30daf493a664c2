/*
 * Turns a path or Uri string into either a content Uri or a file path, then reads the image three
 * times through open: once for its size, once for its pixels at a reduced sample size, once for
 * its EXIF orientation. The bitmap is then scaled and rotated with one matrix and written to
 * cache/compressed. Any I/O failure returns the source path instead.
 */
package com.galderex.hide.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes a small JPEG copy of a photo for quick display: scaled down to fit 612x816 px (either
 * orientation), turned upright by its EXIF orientation, saved at quality 80 in the app's cache.
 */
public class CompressImgClass {

    /**
     * URI: a Uri string (content://, file://) or a plain path. FILEPATH: a plain file path.
     */
    public enum pathType {
        URI,
        FILEPATH
    }

    /**
     * Compared with the image's shorter and longer sides, so portrait and landscape photos get the
     * same limits.
     */
    private static final int MAX_SHORT_SIDE = 612;
    private static final int MAX_LONG_SIDE = 816;
    private static final int JPEG_QUALITY = 80;

    private final Context context;

    public CompressImgClass(Context context) {
        this.context = context;
    }

    /**
     * Returns the absolute path of the compressed copy. When the image can't be read or written,
     * the source's own path is returned instead.
     */
    public String compressImage(String path, pathType type) {
        Uri uri = null;
        String filePath = path;
        if (type == pathType.URI) {
            Uri parsed = Uri.parse(path);
            if ("content".equals(parsed.getScheme())) {
                uri = parsed;
            } else if (parsed.getScheme() != null) {
                filePath = parsed.getPath();
            }
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the size, without allocating pixels; the returned bitmap is null here.
            options.inJustDecodeBounds = true;
            decode(uri, filePath, options);
            // BitmapFactory leaves -1 when the format can't be read; for a content Uri the
            // returned fallback is the Uri string as passed.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return filePath;
            }
            // For 4000x3000 the sample is 4 (decoded 1000x750); scaleAndRotate then scales by
            // 0.816 to 816x612.
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(uri, filePath, options);
            if (bitmap == null) {
                return filePath;
            }
            bitmap = scaleAndRotate(bitmap, orientation(uri, filePath));

            File dir = new File(context.getCacheDir(), "compressed");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A file keeps its own name, so compressing the same name again overwrites the earlier
            // copy.
            String name = uri != null ? uri.getLastPathSegment() + ".jpg" : new File(filePath).getName();
            File out = new File(dir, name);
            FileOutputStream fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
            fos.flush();
            fos.close();
            bitmap.recycle();
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return filePath;
        }
    }

    /**
     * Each call opens a new stream, because decoding consumes it and it can't be rewound.
     */
    private InputStream open(Uri uri, String filePath) throws IOException {
        if (uri != null) {
            return context.getContentResolver().openInputStream(uri);
        }
        return new FileInputStream(filePath);
    }

    private Bitmap decode(Uri uri, String filePath, BitmapFactory.Options options) throws IOException {
        InputStream in = open(uri, filePath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * A missing tag or unreadable EXIF gives ORIENTATION_NORMAL, meaning no rotation.
     */
    private int orientation(Uri uri, String filePath) {
        try {
            InputStream in = open(uri, filePath);
            try {
                return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Largest power of two that keeps the decoded image at least as big as the target size.
     */
    private int sampleSize(int width, int height) {
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        int sample = 1;
        // Doubles only while both halved sides stay at or above their limits, so the final scaling
        // never has to enlarge.
        while (longSide / (sample * 2) >= MAX_LONG_SIDE && shortSide / (sample * 2) >= MAX_SHORT_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private Bitmap scaleAndRotate(Bitmap bitmap, int orientation) {
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int shortSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Capped at 1 so small images are never enlarged; the smaller ratio makes both sides fit.
        float scale = Math.min(1f, Math.min((float) MAX_LONG_SIDE / longSide, (float) MAX_SHORT_SIDE / shortSide));

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        // Mirrored orientations get no transform; only the three rotations are applied.
        if (scale == 1f && orientation != ExifInterface.ORIENTATION_ROTATE_90
                && orientation != ExifInterface.ORIENTATION_ROTATE_180
                && orientation != ExifInterface.ORIENTATION_ROTATE_270) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same object for an unchanged image, so the source is
        // recycled only when a new bitmap was made.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
