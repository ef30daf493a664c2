/*
 * Decodes an image from a content Uri at reduced size in two passes: the first reads only the
 * dimensions, and the second decodes pixels with a sample size chosen from them.
 */
package com.galderex.hide.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageResizeUtil {

    Context context;

    public ImageResizeUtil(Context context) {
        this.context = context;
    }

    public Bitmap getResizedBitmap(int newWidth, int newHeight, Uri imageUri) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream input = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(input, null, options);

            // The sample size is the smaller integer ratio. For example, 4000x3000 scaled toward
            // 1000x1000 gives ratios 4 and 3, so 3, which BitmapFactory rounds down to 2, giving
            // 2000x1500. A zero target makes the division throw.
            int widthRatio = options.outWidth / newWidth;
            int heightRatio = options.outHeight / newHeight;
            int finalRatio = Math.min(widthRatio, heightRatio);
            options.inJustDecodeBounds = false;
            options.inSampleSize = finalRatio;
            input.close();


            // The bounds pass consumed the first stream, so a fresh one is opened.
            input = context.getContentResolver().openInputStream(imageUri);
            Bitmap scaledBitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
            return scaledBitmap;


        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


}
