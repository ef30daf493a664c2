package com.galderex.hide;

import androidx.core.content.FileProvider;

import com.galderex.hide.utils.Constants;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's folder constants and FileProvider's roots are fixed once per JVM, while Robolectric
 * gives each test its own storage: tests that touch media use the storage the constants point into.
 */
public final class AppStorage {
    private AppStorage() {
    }

    /** Points the device storage at the app's folders and forgets FileProvider's roots; returns the storage. */
    public static File use() throws Exception {
        File storage = new File(Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        clearFileProviderRoots();
        return storage;
    }

    public static void clearFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }
}
