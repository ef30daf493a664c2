package com.galderex.hide.utils;

import android.os.Environment;

import com.galderex.hide.SpyChatApplication;

import java.io.File;

/**
 * App-wide constants: where a web answer came from, the hidden-media folders, the contact picture
 * cache and the premium plan keys.
 */
public class Constants {

    /**
     * Plan keys handed to LoginUtility for the monthly, six-month and lifetime plans.
     */
    public static final String MonthSku = "month";
    public static final String SixMonthSku = "six_month";
    public static final String LifetimeSku = "lifetime";

    /**
     * Currencies the alternative payment route accepts.
     */
    public static final String[] supportedCurrency = {"INR"};

    /**
     * Where WebConnectionHandler took an answer from: the cache (fresh enough, or sent at once
     * before the service call), the cache because the network is down, or the service itself.
     */
    public enum ReceivedFrom {
        CACHE,
        CONNECTION_FAILURE_CACHE,
        SERVICE
    }

    /**
     * Folders of the hide-media screens. Hidden media lives under PATH_TO_HIDE_HIDDEN_FOLDER as
     * Images/&lt;album&gt;/ and Videos/&lt;album&gt;/; the folder's name starts with a dot, so
     * the media scanner and gallery apps skip it. Unhidden files go to FILE_EXPORT_PATH under DCIM.
     */
    public static class HideMediaConstant {
        /**
         * No trailing separator: callers append "/" + type.
         */
        public static final String PATH_TO_HIDE_HIDDEN_FOLDER =
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Hide";

        public static final String FILE_EXPORT_PATH =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Hide";

        /**
         * Video thumbnails of the older hide-media screens. The thumbnail of a video has the same
         * file name, so removing "thumbNails/" from its path gives the video.
         */
        public static final String VIDEO_THUMB_PATH = PATH_TO_HIDE_HIDDEN_FOLDER + "/Videos/Main Album/thumbNails";

        /**
         * Ends with a separator: an album name is appended directly.
         */
        public static final String HIDDEN_VIDEO_DEFAULT_DIR_PATH = PATH_TO_HIDE_HIDDEN_FOLDER + "/Videos/";
    }

    /**
     * Contact pictures saved from the messaging notifications, as &lt;tag&gt;_&lt;sender&gt;.jpg.
     */
    public static class DpConstants {
        /**
         * App-private folder, so it is writable without storage permission. Ends with a separator:
         * a file name is appended directly.
         */
        public static final String PATH_TO_CACHE_Profile_IMAGE_Whatsapp_FOLDER =
                new File(SpyChatApplication.applicationInstance().getFilesDir(), "profileImages").getAbsolutePath() + "/";
    }
}
