package com.galderex.hide.interfaces;

import android.graphics.Bitmap;

/**
 * Result of UserImages.getImageFile: the cached picture for a row, or none.
 */
public interface UserImagesCompletionHandler {
    void onImageLoaded(Bitmap bitmap, int position);

    void onImageNotLoaded();
}
