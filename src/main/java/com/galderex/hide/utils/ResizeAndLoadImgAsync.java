/*
 * Decodes an image file at a reduced size on a background thread and shows it in an ImageView. The
 * constructor fixes the target at 100 dp square, in pixels. doInBackground asks ImageResizeUtil
 * for that size, and onPostExecute, on the UI thread, sets the bitmap. setCropType must be called
 * before the task finishes to take effect.
 */
package com.galderex.hide.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

public class ResizeAndLoadImgAsync extends AsyncTask<Void, Void, Bitmap> {
    File filePath;
    ImageView imageView;
    ImageResizeUtil resizeUtil;
    Context context;
    CropType type;

    int SIZE;

    public enum CropType {
        CENTRE, NORMAL;
    }

    public ResizeAndLoadImgAsync(Context context, ImageView imageView, File imageFile) {
        this.imageView = imageView;
        filePath = imageFile;
        this.context = context;
        SIZE = Utilities.dpToPx(100, this.context);
        resizeUtil = new ImageResizeUtil(this.context);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        if (resizeUtil != null) {
            return resizeUtil.getResizedBitmap(SIZE, SIZE,
                    Uri.fromFile(filePath));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (result != null && imageView != null) {
            // Only CENTRE changes the scale type; NORMAL or an unset type keeps the view's own.
            if (type == CropType.CENTRE)
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(result);
        }
    }

    public void setCropType(CropType type) {
        this.type = type;
    }
}
