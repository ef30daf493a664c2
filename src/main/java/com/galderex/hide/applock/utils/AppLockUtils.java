/*
 * Utilities for the app lock. They schedule the next wake-up, first as a JobScheduler job and
 * otherwise as an exact alarm that starts AppLockService. They check and open the overlay
 * permission, store the lock pattern under PATTERN_KEY in LocalPreferenceManager, and draw a
 * full-screen pattern overlay through WindowManager. Overlay windows need the draw-over-apps
 * permission, so isOverlayPermissionEnabled belongs before showPatternView. The static fields
 * temp_pattern, save_pattern and isPatternConfirm carry the draw-then-confirm flow of
 * setPatternLock across successive onComplete callbacks, so they are shared by every overlay in
 * the process.
 */
package com.galderex.hide.applock.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.activities.TranslucentActivity;
import com.galderex.hide.applock.AnInterface;
import com.galderex.hide.applock.helpers.CustomLay;
import com.galderex.hide.applock.service.AppLockService;
import com.galderex.hide.applock.service.ScheduleJob;
import com.galderex.hide.applock.ui.DisplayAppsActivity;
import com.galderex.hide.theme.ThemePreference;
import com.galderex.hide.utils.LocalPreferenceManager;

import java.util.List;

public class AppLockUtils {

    /**
     * 1000 * 60 = 60000 ms, so setAlarm fires one minute after the current wall-clock time; the
     * field is neither private nor final.
     */
    static long ALARM_TRIGGER_TIME = 1000 * 60;
    /**
     * isPatternSaved reads this key with a null default, so only an absent entry counts as no
     * pattern.
     */
    public static final String PATTERN_KEY = "pattern_key";

    /**
     * Last completed drawing as a pattern string, written by the overlay listener and handed to
     * the button callback.
     */
    private static String temp_pattern;
    /**
     * First drawing of the create flow, held until the confirmation drawing is compared against
     * it.
     */
    private static String save_pattern;
    /**
     * False means the next completed drawing is the first one; true means it is the confirmation.
     */
    private static boolean isPatternConfirm;


    /**
     * Job id 0 is fixed, so scheduling again replaces any pending job with that id. The job runs
     * ScheduleJob no sooner than 5 s and no later than 35 s. Any exception, including a null
     * scheduler, falls back to the one-minute alarm.
     */
    public static void scheduleJob(Context context) {
        try {

            int JobId = 0;
            long minJobTime = 1000 * 5;  /* 5 sec */
            long maxJobTime = 1000 * 35; /* 35 sec */

            ComponentName componentName = new ComponentName(context, ScheduleJob.class);
            JobInfo.Builder builder = new JobInfo.Builder(JobId, componentName);

            builder.setMinimumLatency(minJobTime);
            builder.setOverrideDeadline(maxJobTime);
            builder.setRequiresCharging(false);

            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            jobScheduler.schedule(builder.build());
            Log.e("Tag", "Job scheduled");

        } catch (Exception e) {
            setAlarm(context);
        }
    }


    /**
     * One-shot RTC_WAKEUP alarm at now + 60000 ms that may fire even in Doze idle; it starts
     * AppLockService through the PendingIntent below.
     */
    public static void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = createAppLockServiceIntent(context);

        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + ALARM_TRIGGER_TIME, intent);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent on each call, so a new
     * alarm replaces the earlier pending one rather than adding a second.
     */
    private static PendingIntent createAppLockServiceIntent(Context context) {
        Intent intent = new Intent(context, AppLockService.class);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    // query setting app package name
    public static String querySettingPkgName(Context context) {
        // Stays empty when no activity handles ACTION_SETTINGS.
        String settingsPkg = "";
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities in CATEGORY_DEFAULT; the first match supplies
        // the package name.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list != null && list.size() != 0) {
            settingsPkg = list.get(0).activityInfo.packageName;
        }
        return settingsPkg;
    }


    // probes the overlay permission by adding and removing a zero-size window
    public static boolean canDrawOverlays(Context context) {
        // If addView throws, for instance because the permission is missing, the result is false.
        // On success the zero-size, non-focusable, non-touchable view is removed at once, so
        // nothing stays on screen.
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return false;
            } else {
                View view = new View(context);
                WindowManager.LayoutParams params;

                // From API 26 apps must use TYPE_APPLICATION_OVERLAY for overlays; older releases
                // use TYPE_SYSTEM_OVERLAY.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
                } else {
                    params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
                }

                view.setLayoutParams(params);
                windowManager.addView(view, params);
                windowManager.removeView(view);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Settings.canDrawOverlays is asked first. Only on API 26 is a false answer checked again with
     * the add/remove probe; on every other version false stands.
     */
    public static boolean isOverlayPermissionEnabled(Context context) {
        if (Settings.canDrawOverlays(context)) {
            return true;
        } else {
            try {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    //Check for Android 8.0
                    return canDrawOverlays(context);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return false;
    }


    /**
     * Context must be an Activity because of the cast. The result of the system overlay screen for
     * this package comes back to that activity with request code 101.
     */
    public static void openOverlaySetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        ((Activity) context).startActivityForResult(intent, 101);


        Intent intentDummy = new Intent(context, TranslucentActivity.class);
        intentDummy.putExtra("autostart", context.getResources().getString(R.string.overlay_msg));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 50);
    }


    /**
     * An empty stored string still counts as saved; only a missing key returns false.
     */
    public static boolean isPatternSaved() {
        String pattern = LocalPreferenceManager.getInstance().getStringPreference(PATTERN_KEY, null);
        return pattern != null;
    }

    public static String getSavedPattern() {
        // Returns "" when nothing is stored.
        return LocalPreferenceManager.getInstance().getStringPreference(PATTERN_KEY, "");
    }

    public static void savePattern(String pattern) {
        // Stores without any checks; setPatternLock calls it only after two matching drawings.
        LocalPreferenceManager.getInstance().setPreference(PATTERN_KEY, pattern);
    }


    /**
     * Builds full-screen overlay parameters and inflates the lock layout into a CustomLay root
     * tinted with the theme colour. It shows button2 only in forgot-pattern mode and the title
     * only when non-empty, then adds the view. Completed drawings go to
     * anInterface.onPatternComplete and button taps to anInterface.onClick. The caller owns the
     * returned view and must remove it from the application WindowManager.
     */
    public static View showPatternView(Context context, boolean isForForgotPattern, String title, AnInterface anInterface) {

        WindowManager windowManager = (WindowManager) SpyChatApplication.applicationInstance().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.gravity = Gravity.CENTER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            // Below API 26 the overlay uses the older TYPE_PHONE window type.
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Only FLAG_LAYOUT_IN_SCREEN is set; without FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCHABLE the
        // overlay takes focus and touches.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.alpha = 1.0f;
        params.packageName = context.getPackageName();
        params.buttonBrightness = 1f;

        CustomLay overlayRoot = new CustomLay(context);
        final View view = View.inflate(context, R.layout.activity_pattern_lock, overlayRoot);

        ConstraintLayout parent = view.findViewById(R.id.parent);
        // Color.parseColor throws IllegalArgumentException if the theme code is not a valid colour
        // string.
        parent.setBackgroundColor(Color.parseColor(ThemePreference.getAppliedThemeColorCode()));
        final PatternLockView mPatternLockView = view.findViewById(R.id.pattern_lock_view);
        Button button2 = view.findViewById(R.id.button2);

        if (isForForgotPattern) {
            button2.setVisibility(View.VISIBLE);
        } else {
            button2.setVisibility(View.GONE);
        }
        // A null or empty title leaves the text view as the layout defines it.
        if (title != null && title.length() > 0) {
            TextView textView = view.findViewById(R.id.textView);
            textView.setVisibility(View.VISIBLE);
            textView.setText(title);
        }

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Passes the shared temp_pattern, the latest drawing stored by any overlay.
                anInterface.onClick(mPatternLockView, button2, view, temp_pattern);
            }
        });

        mPatternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // The static copy is kept for the button callback; the listener gets a freshly
                // encoded string.
                temp_pattern = PatternLockUtils.patternToString(mPatternLockView, pattern);
                anInterface.onPatternComplete(view, PatternLockUtils.patternToString(mPatternLockView, pattern));

            }

            @Override
            public void onCleared() {

            }
        });


        windowManager.addView(view, params);
        return view;
    }

    public static View setPatternLock(Context context, String title, DisplayAppsActivity.OnPatternCreated onPatternCreated) {
        // A new overlay starts at the first drawing, even if an earlier one was left halfway.
        isPatternConfirm = false;
        // Only the first onPatternComplete argument is used; onClick is left empty because button2
        // is GONE when isForForgotPattern is false.
        return showPatternView(context, false, title, new AnInterface() {
            @Override
            public void onPatternComplete(View view, String temp_pattern) {
                PatternLockView patternLockView = view.findViewById(R.id.pattern_lock_view);
                TextView textView = view.findViewById(R.id.textView);
                // Strings of 3 characters or fewer are rejected. For example "012" (length 3)
                // resets both steps, while "0123" (length 4) moves on to confirmation.
                if (temp_pattern != null && (temp_pattern.length() <= 3)) {
                    textView.setText(SpyChatApplication.applicationInstance().getResources().getString(R.string.connect_atleast_dots) + SpyChatApplication.applicationInstance().getResources().getString(R.string.try_again_txt));
                    textView.setVisibility(View.VISIBLE);
                    isPatternConfirm = false;
                    AppLockUtils.save_pattern = "";
                    AppLockUtils.temp_pattern = "";
                    patternLockView.clearPattern();
                    return;
                }
                // First valid drawing: keep it, prompt to draw again and switch to the confirm
                // step.
                if (!isPatternConfirm) {
                    textView.setText(SpyChatApplication.applicationInstance().getResources().getString(R.string.pattern_draw_again_to_confirm));
                    AppLockUtils.save_pattern = temp_pattern;
                    patternLockView.clearPattern();
                    isPatternConfirm = true;
                } else {

                    // A match stores the pattern, refreshes the activity, removes this overlay and
                    // then notifies onPatternCreated. The cast needs context to be a
                    // DisplayAppsActivity.
                    if (temp_pattern.equals(AppLockUtils.save_pattern)) {
                        AppLockUtils.savePattern(AppLockUtils.save_pattern);
                        ((DisplayAppsActivity) context).makeEditPatternVisibleIfPatternSaved();
                        WindowManager windowManager = (WindowManager) SpyChatApplication.applicationInstance().getSystemService(Context.WINDOW_SERVICE);
                        windowManager.removeView(view);
                        if (onPatternCreated != null) {
                            onPatternCreated.onPatternCreated();
                        }
                    } else {
                        // Mismatch: back to the first step. The parameter temp_pattern hides the
                        // static field, so the field is cleared through the class name.
                        isPatternConfirm = false;
                        AppLockUtils.save_pattern = "";
                        AppLockUtils.temp_pattern = "";
                        textView.setText("Try Again");
                        patternLockView.clearPattern();
                        Toast.makeText(context, context.getResources().getString(R.string.pattern_not_matched), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onClick(PatternLockView patternLockView, Button button, View view, String temp_pattern) {
            }
        });
    }


}
