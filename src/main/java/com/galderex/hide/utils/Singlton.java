package com.galderex.hide.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.galderex.hide.R;
import com.galderex.hide.applock.service.AppLockService;
import com.galderex.hide.dto.OurAdsModel;
import com.galderex.hide.models.MoreApssObject;
import com.galderex.hide.reply.model.NotificationWear;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide state shared between screens and services: the captured reply actions, the list
 * of messengers shown, the "more apps" list, and the start of the lock service.
 */
public class Singlton {

    private static final Singlton ourInstance = new Singlton();

    private Context context;
    private CustomTabsIntent customTabsIntent;

    /**
     * Tag (messenger) to sender to the reply action captured from that sender's notification.
     * Filled by the notification listener, read by MessagesDetailActivity.
     */
    private final HashMap<String, HashMap<String, NotificationWear>> wearableHashMap = new HashMap<>();

    /**
     * String resource ids of the messengers the user chose to show.
     */
    private final List<Integer> entityArray = new ArrayList<>();

    /**
     * Our other apps, filled by initMoreApps when the app starts.
     */
    private final List<MoreApssObject> moreApps = new ArrayList<>();

    private Singlton() {
    }

    public static Singlton getInstance() {
        return ourInstance;
    }

    /**
     * Same instance as getInstance(); keeps the application context.
     */
    public static Singlton getInstance(Context context) {
        ourInstance.context = context.getApplicationContext();
        return ourInstance;
    }

    /**
     * Never null; an empty map until the listener stores a reply action.
     */
    public HashMap<String, HashMap<String, NotificationWear>> getWearableHashMap() {
        return wearableHashMap;
    }

    public List<MoreApssObject> getMoreApps() {
        return moreApps;
    }

    /**
     * Fills the "more apps" list once from the resources: each app's name, description, icon (its
     * own drawable where there is one, this app's launcher icon otherwise) and store page.
     */
    public void initMoreApps(Context context) {
        if (!moreApps.isEmpty()) {
            return;
        }
        int[][] apps = {
                {R.string.hotch, R.string.hotch_detial, R.string.hotch_id, R.mipmap.ic_launcher},
                {R.string.mobiuse, R.string.mobiuse_detail, R.string.mobiuse_id, R.drawable.ic_launcher_mobiuse},
                {R.string.daily_quotes, R.string.quote_comment, R.string.quote_package, R.mipmap.ic_launcher},
                {R.string.my_profile, R.string.my_profile_comment, R.string.my_profile_package, R.mipmap.ic_launcher},
                {R.string.wedding_app, R.string.wedding_comment, R.string.wedding_package, R.mipmap.ic_launcher}};
        for (int[] app : apps) {
            String appId = context.getString(app[2]);
            moreApps.add(new MoreApssObject(context.getString(app[0]), context.getString(app[1]),
                    "android.resource://" + context.getPackageName() + "/" + app[3], appId,
                    "market://details?id=" + appId));
        }
    }

    public void setCustomTabsIntent(CustomTabsIntent customTabsIntent) {
        this.customTabsIntent = customTabsIntent;
    }

    public boolean isVersionBelowTwentyOne() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Adds the messenger once; a second add of the same id changes nothing.
     */
    public void addEntityToArray(int stringResId) {
        if (!entityArray.contains(stringResId)) {
            entityArray.add(stringResId);
        }
    }

    /**
     * Removes the messenger by its id (not by position).
     */
    public void removeEntityFromArray(int stringResId) {
        entityArray.remove(Integer.valueOf(stringResId));
    }

    /**
     * Starts the app lock service, which keeps watching the foreground app. From Android 8 on it
     * must run as a foreground service with its notification, so it is started as one there.
     */
    public void startNotificationService(Context context) {
        Intent intent = new Intent(context, AppLockService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * The next house ad, in turn.
     */
    public OurAdsModel getOurAd() {
        return AdsSingleton.getInstance().getOurAd();
    }
}
