/*
 * Declares the single callback a camera preview uses to ask its activity to hide the flash button.
 */
package com.galderex.hide.camera;

public interface CameraClassToActivityCallback {
    void removeFlashBtn();
}
