package com.galderex.hide.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.activities.GoPremiumActivity;
import com.galderex.hide.activities.MessagesActivity;
import com.galderex.hide.dto.GalleryImageModel;
import com.galderex.hide.hideMediaModule.helper.AlbumsModel;
import com.galderex.hide.newBilling.NewBillingSingleton;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers used all over the app: time and units, intents to other apps, analytics, and
 * the ad slots mixed into media lists. Helpers without a Context argument use the application.
 */
public class Utilities {

    /**
     * Marker for an ad slot in a list of paths.
     */
    private static final String AD_MARKER = "add_view";

    /**
     * Ad slots in media grids: the first after two rows of two, then one after every four rows.
     */
    private static final int FIRST_AD_POSITION = 4;
    private static final int AD_FREQUENCY = 9;

    /**
     * Not 1, a request code that BaseActivity handles itself.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 101;

    private static final String WHATSAPP_PACKAGE = "com.whatsapp";
    private static final String WHATSAPP_BUSINESS_PACKAGE = "com.whatsapp.w4b";
    private static final String CHROME_PACKAGE = "com.android.chrome";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private static final String KEY_PROMOTIONAL_NOTIF = "KEY_IS__PROMOTIONAL_MOMENTS_NOTIF_SUBSCRIBED";

    /**
     * Now, in milliseconds.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The time the given number of days before nowMillis, in milliseconds.
     */
    public static long getOldTimeStamp(int days, long nowMillis) {
        return nowMillis - days * 24L * 60 * 60 * 1000;
    }

    /**
     * timestampMillis (a number as text) plus the given seconds, in milliseconds.
     */
    public static Long getTimeAfterGivenSeconds(String timestampMillis, long seconds) {
        return Long.parseLong(timestampMillis) + seconds * 1000;
    }

    /**
     * Formats a millisecond timestamp given as text, e.g. pattern "hh:mm a" gives "09:05 PM".
     */
    public static String dateFormat(String millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }

    public static int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Same as dpToPx, with the arguments the other way round.
     */
    public static int getDP(Context context, int dp) {
        return dpToPx(dp, context);
    }

    /**
     * The display name of the device language, "English" for English.
     */
    public static String getLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    /**
     * The ISO 639 code of the device language, e.g. "en".
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String deviceId() {
        return Settings.Secure.getString(SpyChatApplication.applicationInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * True when the app was installed from the Play Store.
     */
    public static boolean verifyInstallerId(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return PLAY_STORE_PACKAGE.equals(installer);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * WhatsApp or WhatsApp Business.
     */
    public static boolean hasWhatsappInstalled(Context context) {
        return isPackageInstalled(context, WHATSAPP_PACKAGE) || isPackageInstalled(context, WHATSAPP_BUSINESS_PACKAGE);
    }

    /**
     * Chrome installed and enabled.
     */
    public static boolean isChromeInstalled(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(CHROME_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The storage permissions the app needs that are not granted yet: the media read permissions
     * from Android 13 on, read and write external storage before.
     */
    private static List<String> missingStoragePermissions(Context context) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Whether every storage permission that storagePermmissionChecker asks for is granted.
     */
    public static boolean isStoragePermissionGranted(Context context) {
        return missingStoragePermissions(context).isEmpty();
    }

    /**
     * Asks for the storage permissions that are not granted yet.
     */
    public static void storagePermmissionChecker(Activity activity) {
        List<String> missing = missingStoragePermissions(activity);
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * A content Uri for the file through the app's FileProvider, for handing to another app with
     * FLAG_GRANT_READ_URI_PERMISSION.
     */
    public static Uri getUriWithProvider(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
    }

    /**
     * Key of a cached picture, e.g. ("w", "John") gives "w_John".
     */
    public static String prepareIdForImageCache(String first, String second) {
        return first + "_" + second;
    }

    /**
     * Folder where copies of WhatsApp images are kept, so they can still be shown after the
     * message was deleted. It lies inside the hidden folder, outside its Images and Videos albums.
     */
    public static String pathToDeletedImagesWhatsapp() {
        return Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER + "/DeletedImages/WhatsApp/";
    }

    /**
     * Opens the home screen (the conversation list), reusing it when it is already in the task.
     * Callers finish their own screen.
     */
    public static void goToHome(Activity activity) {
        Intent intent = new Intent(activity, MessagesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Opens the premium screen from the application, so it needs a new task.
     */
    public static void openPremiumActivity() {
        Intent intent = new Intent(SpyChatApplication.applicationInstance(), GoPremiumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SpyChatApplication.applicationInstance().startActivity(intent);
    }

    /**
     * Opens a link in the app that handles it (the store for market:// links, else the browser).
     * Without a store app, a market://details link opens the store's web page instead.
     */
    public static void handleUrlForOutsideTheApp(String url, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            if (url.startsWith("market://details?id=")) {
                String webUrl = "https://play.google.com/store/apps/details?id=" + url.substring("market://details?id=".length());
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
            }
        }
    }

    /**
     * Opens a WhatsApp chat with the number (country code first, no "+") with the message typed
     * in, in WhatsApp or else WhatsApp Business. Shows a toast when neither is installed.
     */
    public static void openInWhatsapp(String phoneWithCountryCode, Activity activity, String message) {
        String packageName;
        if (isPackageInstalled(activity, WHATSAPP_PACKAGE)) {
            packageName = WHATSAPP_PACKAGE;
        } else if (isPackageInstalled(activity, WHATSAPP_BUSINESS_PACKAGE)) {
            packageName = WHATSAPP_BUSINESS_PACKAGE;
        } else {
            Toast.makeText(activity, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
            return;
        }
        String text;
        try {
            text = URLEncoder.encode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = "";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.whatsapp.com/send?phone=" + phoneWithCountryCode + "&text=" + text));
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends an analytics event with the given category and action.
     */
    public static void logEvent(String category, String action) {
        SpyChatApplication.applicationInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    /**
     * Counts app starts in the preferences ("appOpenCount").
     */
    public static void countAppOpen() {
        LocalPreferenceManager preferenceManager = LocalPreferenceManager.getInstance();
        preferenceManager.setPreference("appOpenCount", preferenceManager.getIntPreference("appOpenCount", 0) + 1);
    }

    /**
     * The gate before an AdMob interstitial or rewarded ad is loaded: refused while the stored
     * AdMob status is "blocked".
     */
    public static boolean canShowAdmobAds(Context context) {
        return !"blocked".equals(LocalPreferenceManager.getInstance().getStringPreference("admob_status", "normal"));
    }

    /**
     * Applies the promotional-notifications choice stored under
     * KEY_IS__PROMOTIONAL_MOMENTS_NOTIF_SUBSCRIBED (absent counts as subscribed). The app has no
     * push client, so the stored flag is the whole subscription; the change is reported to
     * analytics.
     */
    public static void managePromotionalNotifs(SharedPreferences preferences) {
        boolean subscribed = preferences.getBoolean(KEY_PROMOTIONAL_NOTIF, true);
        logEvent("Promotional Notifications", subscribed ? "Subscribed" : "Unsubscribed");
    }

    /**
     * After a purchase: no more promotional notifications.
     */
    public static void unSubscribeToAllNotification() {
        SharedPreferences preferences = SpyChatApplication.applicationInstance()
                .getSharedPreferences("com.spychat.android", Context.MODE_MULTI_PROCESS);
        preferences.edit().putBoolean(KEY_PROMOTIONAL_NOTIF, false).commit();
        managePromotionalNotifs(preferences);
    }

    private static boolean isPremium() {
        return NewBillingSingleton.getInstance(SpyChatApplication.applicationInstance()).isAdsPurchased();
    }

    /**
     * A copy of the paths with "add_view" ad markers at the ad positions.
     */
    public static List<String> updatesPathWithAds(List<String> paths) {
        List<String> result = new ArrayList<>(paths);
        if (isPremium()) {
            return result;
        }
        for (int i = FIRST_AD_POSITION; i < result.size(); i += AD_FREQUENCY) {
            result.add(i, AD_MARKER);
        }
        return result;
    }

    /**
     * A copy of the models with ad models (isForAd) at the ad positions.
     */
    public static List<GalleryImageModel> updatesGalleryImagesWithAds(List<GalleryImageModel> models) {
        List<GalleryImageModel> result = new ArrayList<>(models);
        if (isPremium()) {
            return result;
        }
        for (int i = FIRST_AD_POSITION; i < result.size(); i += AD_FREQUENCY) {
            GalleryImageModel adModel = new GalleryImageModel();
            adModel.isForAd = true;
            result.add(i, adModel);
        }
        return result;
    }

    /**
     * Puts ad albums (isAdView) into the album list, in place: the first after two rows of two,
     * then one after every four rows.
     */
    public static void preapreForMediaAds(ArrayList<AlbumsModel> albums) {
        if (isPremium()) {
            return;
        }
        for (int i = FIRST_AD_POSITION; i < albums.size(); i += AD_FREQUENCY) {
            AlbumsModel adAlbum = new AlbumsModel();
            adAlbum.setAdView(true);
            albums.add(i, adAlbum);
        }
    }

    /**
     * Puts "add_view" markers into the album's file list, in place. Markers from an earlier call
     * are taken out first, so opening the album again does not add more. The native banner ads
     * are loaded by the adapter (NativeAdsHandler), so the given list is left as it is.
     */
    public static void preapreForMediaOfImagesAds(AlbumsModel album, ArrayList<NativeBannerAd> nativeBannerAds) {
        List<String> files = album.getImageoffodler();
        while (files.remove(AD_MARKER)) {
        }
        if (isPremium()) {
            return;
        }
        for (int i = FIRST_AD_POSITION; i < files.size(); i += AD_FREQUENCY) {
            files.add(i, AD_MARKER);
        }
    }
}
