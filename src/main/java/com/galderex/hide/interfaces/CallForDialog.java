package com.galderex.hide.interfaces;

/**
 * Asks the screen to show the update dialog found by CheckForUpdates.
 */
public interface CallForDialog {
    void callForDialog(boolean isMandatoryUpdate, String message, String currentVersion, String url);
}
