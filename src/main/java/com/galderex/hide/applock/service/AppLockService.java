/*
 * Keeps a pattern lock screen over selected apps. A Timer ticks every second and posts to
 * pollHandler, which reads the newest foreground app from usage events through getRecentApps. When
 * that app's boolean preference is true, pollHandler adds a full-screen overlay through the window
 * manager. One inflated view and one set of layout parameters are shared by addView and removeView
 * across all ticks, while runningApp and currApp carry the foreground state between ticks. A
 * correct pattern records the app under the "Lock" preferences and removes the overlay, and a
 * switch to an unlocked app wipes those records.
 */
package com.galderex.hide.applock.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.applock.helpers.LockScreenAdsHelper;
import com.galderex.hide.applock.utils.AndroidUtils;
import com.galderex.hide.applock.utils.AppLockUtils;
import com.galderex.hide.theme.ThemePreference;
import com.galderex.hide.utils.LocalPreferenceManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppLockService extends Service {
    private static final String CHANNEL_ID = "app_lock_service";
    private static final int NOTIFICATION_ID = 1001;
    private PatternLockView mPatternLockView;
    Timer timer = new Timer();
    private LinearLayout adContainer;
    private Context context ;
    private String recent;
    private WindowManager.LayoutParams layoutParams;
    ImageView appIcon;
    ImageView fingerIc;
    View view;
    /**
     * Only onComplete changes state; the other callbacks just log.
     */
    PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {

        @Override
        public void onStarted() {
            Log.d(getClass().getName(), "Pattern drawing started");
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
            Log.d(getClass().getName(), "Pattern progress");
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            Log.d(getClass().getName(), "Pattern complete");

            // The drawn dots become a string through PatternLockUtils and are compared with the
            // stored pattern string; any difference counts as a wrong pattern.
            if (PatternLockUtils.patternToString(mPatternLockView, pattern).equals(AppLockUtils.getSavedPattern()) ) {
                mPatternLockView.setCorrectStateColor(SpyChatApplication.applicationInstance().getResources().getColor(R.color.green_500));

                // Marks currApp as unlocked in the "Lock" preferences; the poll clears that whole
                // file when the foreground switches to an app that is not locked.
                SpyChatApplication.applicationInstance().getSharedPreferences("Lock", Context.MODE_PRIVATE).edit().putBoolean(currApp, true).apply();
                removeView();
            } else {
                mPatternLockView.setCorrectStateColor(SpyChatApplication.applicationInstance().getResources().getColor(R.color.red_500));

                // The Handler binds to the calling thread's looper, and the 300 ms delay leaves
                // the wrong pattern visible in red before it is cleared.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPatternLockView.clearPattern();

                    }
                }, 300);
            }
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };




    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startInForeground();

        // Reuses the restart logic, so each start command schedules the job again and arms an
        // alarm that starts this service once more one second later; the intent is not read there,
        // so a null intent is fine.
        onTaskRemoved(intent);
        allocateResourcesIfNull();
        Log.w("AppLockService", "onStartCommand invoked");

        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand may then receive a null intent.
        return START_STICKY;
    }

    /**
     * From Android 8 on the service runs in the foreground, with a notification in its own channel.
     */
    private void startInForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_LOW keeps the ongoing notification silent.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.AppLock), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.AppLockHeader))
                    .setOngoing(true);
            startForeground(NOTIFICATION_ID, builder.build());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        context = SpyChatApplication.applicationInstance();



        AppLockUtils.scheduleJob(SpyChatApplication.applicationInstance());

        initWindowLayParams();
        allocateResourcesIfNull();
        addPhoneSettingsAppToPrefToLock();
        // Polling starts last, so the window parameters and overlay view already exist for the
        // first tick at delay zero.
        scheduleUsage();

        Log.w("Tag", "AppLockService service created");
    }


    /**
     * A stopped service stops polling and takes its lock screen down.
     */
    @Override
    public void onDestroy() {
        // Cancelling discards all scheduled ticks, and a cancelled Timer cannot be scheduled
        // again.
        timer.cancel();
        removeView();
        super.onDestroy();
    }

    private void allocateResourcesIfNull() {
        context = SpyChatApplication.applicationInstance();
        // Inflation happens once per service instance; an exception here is swallowed and leaves
        // view or its children null, which addView and the poll must tolerate.
        if (view == null) {
            try {

                view = View.inflate(SpyChatApplication.applicationInstance().getApplicationContext(), R.layout.activity_pattern_lock, null);
                mPatternLockView = view.findViewById(R.id.pattern_lock_view);
                appIcon = view.findViewById(R.id.appIcon);

                mPatternLockView.addPatternLockListener(mPatternLockViewListener);
            } catch (Exception e) {
            }
        }
        if (layoutParams == null) {
            initWindowLayParams();
        }

    }


    private void initWindowLayParams() {

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        // Android 8 and later require TYPE_APPLICATION_OVERLAY for app-drawn overlays; TYPE_PHONE
        // serves older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // FLAG_NOT_FOCUSABLE keeps the overlay from taking key input focus, while the MATCH_PARENT
        // size makes it cover the screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.alpha = 1;
        layoutParams.packageName = SpyChatApplication.applicationInstance().getPackageName();
        layoutParams.buttonBrightness = 1f;

    }

    private class MyTask extends TimerTask {

        @Override
        public void run() {

            // The Timer thread only posts a message, so the usage query and all window changes run
            // on the looper thread that created pollHandler.
            pollHandler.sendEmptyMessage(0);

        }
    }
    private void scheduleUsage(){
        // Zero delay, then every 1000 ms at a fixed rate, so late ticks are made up in quick
        // succession.
        timer.scheduleAtFixedRate(new MyTask(), 0,  1000);
    }

    /**
     * runningApp is the foreground app the poll last acted on; currApp is the one read on the
     * latest tick, which the pattern listener also uses as the unlocked app's key.
     */
    String runningApp = "";
    String currApp = "";
    int flag = 1;

    private void addPhoneSettingsAppToPrefToLock(){
    }

    private void addView(String packageName){
        Log.e("tag"," addView() called this before catch"+this);
        // Detaches the shared view first, because one view cannot be added to the window manager
        // while still attached.
        removeView();
        // Clears any earlier pattern so it is not carried into this lock screen.
        if (mPatternLockView != null){
            mPatternLockView.clearPattern();
        }
        try {
            if (appIcon != null){
                appIcon.setImageDrawable(null);
                // If the name is not an installed package, as when getRecentApps returned a class
                // name, the exception is logged and the icon stays cleared.
                Drawable drawable = SpyChatApplication.applicationInstance().getPackageManager().getApplicationIcon(packageName);
                appIcon.setImageDrawable(drawable);

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (fingerIc != null){
            fingerIc.setVisibility(View.GONE);
            fingerIc = null;
        }
        try {
            // Ads go into the overlay's container only while the "areNewAdsPurchased" preference
            // is false or absent.
            if (!LocalPreferenceManager.getInstance().getBooleanPreference("areNewAdsPurchased",false)){
                if(view != null){
                    adContainer = view.findViewById(R.id.adContainer);
                    new LockScreenAdsHelper(SpyChatApplication.applicationInstance(),adContainer);
                }
            }

        } catch (Exception e){
            Log.e("error",e.getLocalizedMessage());
        }

        try {
            ConstraintLayout parent = view.findViewById(R.id.parent);

            // Color.parseColor throws for an unparsable theme code; that lands in the catch below
            // and the overlay is not added.
            parent.setBackgroundColor(Color.parseColor(ThemePreference.getAppliedThemeColorCode()));
            WindowManager windowManager = (WindowManager) SpyChatApplication.applicationInstance().getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(view, layoutParams);
        }
        catch (Exception e){
            // Without a lock view, reschedule the job
            if(view == null){
                Log.w("exception", "IllegalArgumentException in Adview view null");
                Log.e("tag"," addView() called this after catch"+this);
                AppLockUtils.scheduleJob(SpyChatApplication.applicationInstance());
            }
        }
    }

    // Polls the foreground app and shows or hides the lock screen
    private final Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // An empty result means the newest usage event was not a move to the foreground, and
            // the tick ends at the next check without changing state.
            currApp = getRecentApps(SpyChatApplication.applicationInstance());
            Log.d("Tag", "currApp : " + currApp + ", runningApp : " + runningApp);

            if (currApp.length() == 0) {
                return;
            }
            // The lock flag is keyed by the returned package or class name itself; a missing key
            // means unlocked.
            boolean locked = LocalPreferenceManager.getInstance().getBooleanPreference(currApp, false);

            // Example: runningApp "a.locked", currApp "b.open" with no flag: the overlay is
            // removed here and runningApp becomes "b.open" further down.
            if ((!locked  )&&(!runningApp.equals(currApp))) {
                Log.e("Tag","in if currApp : " + currApp + " ,runningApp : " + runningApp);
                removeView();
            }
            Log.d("Recent App", currApp);
            // The overlay is shown once per switch into a locked app, because runningApp is
            // updated right after it is added. One the system refused is tried on the next poll.
            if (!runningApp.equals(currApp)&& locked) {

                addView(currApp);
                // When view is null this guard is skipped and runningApp advances, so that app is
                // not retried until another app comes to the foreground.
                if (view != null && view.getParent() == null) return;
                runningApp = currApp;

            }
            // Only a switch into an unlocked app reaches here with a mismatch, since the locked
            // branch above either returned or set runningApp.
            if(!currApp.equals(runningApp)) {

                runningApp = currApp;
                // Wipes every unlock record at once, written synchronously with commit on the
                // poll's thread.
                SpyChatApplication.applicationInstance().getSharedPreferences("Lock", Context.MODE_PRIVATE).edit().clear().commit();
            }

        }
    };


    private void removeView() {

        // The view is often not attached when this runs; removeViewImmediate then throws
        // IllegalArgumentException, which is ignored, so callers can call this unconditionally.
        try {

            // The container reference is dropped so addView looks it up and fills it again for the
            // next lock screen.
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer = null;
            }
            if (appIcon != null) {
                appIcon.setImageDrawable(null);
            }


            WindowManager windowManager = (WindowManager) SpyChatApplication.applicationInstance().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeViewImmediate(view);


            Log.e("tag", "remove() called,runningApp : " + runningApp + ", currApp : " + currApp);

        } catch (IllegalArgumentException e) {

        }

    }

    public String getRecentApps(Context ctx) {

        UsageEvents.Event event;
        UsageStatsManager usageStatsManager = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
        // The window runs from 30 s before now to 10 s after, in milliseconds; only the last event
        // in it is used.
        UsageEvents usageEvents = usageStatsManager.queryEvents(System.currentTimeMillis() - 1000 * 30, System.currentTimeMillis() + 1000 * 10);
        // One Event object is refilled for each event, so after the loop it holds the newest one;
        // with no events it has no package name and the method returns "".
        event = new UsageEvents.Event();
        while (usageEvents.hasNextEvent()) usageEvents.getNextEvent(event);

        // Example: foreground of app X followed by background of X leaves the background event
        // last, so "" is returned and the poll keeps its state.
        if (!TextUtils.isEmpty(event.getPackageName()) && event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {

            // When AndroidUtils.isRecentActivity accepts the class name, that name is returned
            // instead of the package and becomes the preference key.
            if(AndroidUtils.isRecentActivity(event.getClassName())){
                return event.getClassName();
            }
            return event.getPackageName();
        }
        return "";
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        Log.e("TaskRemoved", "called");
        Intent restartService = new Intent(SpyChatApplication.applicationInstance(), getClass());
        restartService.setPackage(SpyChatApplication.applicationInstance().getPackageName());
        AppLockUtils.scheduleJob(SpyChatApplication.applicationInstance());
        // Request code 1 with FLAG_ONE_SHOT makes the pending intent usable once, and
        // FLAG_IMMUTABLE keeps its intent from being changed by whoever fires it.
        PendingIntent restartServicePI = PendingIntent.getService(SpyChatApplication.applicationInstance(), 1, restartService, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmService = (AlarmManager) SpyChatApplication.applicationInstance().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device, so the restart
        // can wait until the device wakes.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);

    }
}
