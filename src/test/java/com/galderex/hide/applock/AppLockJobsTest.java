/*
 * Drives the app-lock feature the way a user meets it: each test opens DisplayAppsActivity from
 * the home screen's App Lock tab, and shadows play the system's side, namely the overlay and
 * usage-access permissions, installed packages, the usage-event log the lock service reads, the
 * window manager and toasts. State is shared through the LocalPreferenceManager singleton
 * (per-package lock flags, KEY_LOCKED_APPS_COUNTER, the saved pattern) and through the overlay
 * windows that overlays() reads from the shadow window manager. draw() enters patterns as real
 * touch sequences. idle() or waitFor() has to follow each step, so that work posted to the main
 * looper, such as AsyncTask results and the service's poll, reaches the screen before anything is
 * asserted.
 */
package com.galderex.hide.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.patternlockview.PatternLockView;
import com.galderex.hide.R;
import com.galderex.hide.activities.MessagesActivity;
import com.galderex.hide.applock.service.AppLockService;
import com.galderex.hide.applock.service.ScheduleJob;
import com.galderex.hide.applock.ui.DisplayAppsActivity;
import com.galderex.hide.applock.ui.PatternLockActivity;
import com.galderex.hide.applock.utils.AppLockUtils;
import com.galderex.hide.utils.LocalPreferenceManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app-lock jobs as a user meets them from the App Lock tab, the system's part played through shadows. */
@RunWith(RobolectricTestRunner.class)
public class AppLockJobsTest {

    /**
     * Two packages are installed in setUp under the labels "Maps" and "Notes"; list rows are found
     * by label, not by package.
     */
    private static final String MAPS = "com.example.maps";
    private static final String NOTES = "com.example.notes";
    /** Top row left to right, then down the right column: dots 0, 1, 2, 5. */
    private static final String PATTERN = "0125";

    private Application app;
    private LocalPreferenceManager prefs;
    /**
     * Set only by startLockService; tearDown destroys it so the service does not outlive its test.
     */
    private ServiceController<AppLockService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = LocalPreferenceManager.getInstance();
        // the app list is read in an AsyncTask: run it in line, its result still comes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Overlay drawing is allowed by default; only the first test turns it off.
        ShadowSettings.setCanDrawOverlays(true);
        install(MAPS, "Maps");
        install(NOTES, "Notes");
    }

    @After
    public void tearDown() {
        // Null when the test never started the lock service.
        if (service != null) service.destroy();
    }

    @Test
    public void appListAsksForTheOverlayPermissionFirst() {
        // The permission is off before the screen opens, so the screen has to ask for it before it
        // shows any list.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<DisplayAppsActivity> controller = openFromTab();
        DisplayAppsActivity activity = controller.get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_overlay_perm_dg), text(dialog, R.id.txt_msg));
        // Cancelling leaves the noOverLayTxt text in place of the list.
        dialog.findViewById(R.id.txt_cancel).performClick();
        TextView notGranted = activity.findViewById(R.id.noOverLayTxt);
        assertEquals(View.VISIBLE, notGranted.getVisibility());

        // Tapping that text opens the overlay-permission settings for this package only, as its
        // "package:" data shows.
        notGranted.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // granted there, back on the screen: the list replaces the text
        ShadowSettings.setCanDrawOverlays(true);
        // The full pause-to-resume cycle stands for coming back from Settings; the screen
        // re-checks the permission on it, and idle() lets the list load.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(View.GONE, notGranted.getVisibility());
        assertNotNull(row(activity.findViewById(R.id.recyclerView), "Maps"));
    }

    @Test
    public void appListShowsInstalledAppsWithTheirLockStateAndSearchFilters() {
        // Maps is stored as locked before the screen opens, so its row shows the closed lock and
        // Notes shows the open one.
        prefs.setPreference(MAPS, true);
        DisplayAppsActivity activity = openFromTab().get();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(R.drawable.ic_lock_black, lockIconOf(row(list, "Maps")));
        assertEquals(R.drawable.ic_lock_open, lockIconOf(row(list, "Notes")));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search item is expanded before its SearchView takes a query; "no" matches "Notes"
        // and not "Maps".
        toolbar.getMenu().performIdentifierAction(R.id.searchIc, 0);
        MenuItem search = toolbar.getMenu().findItem(R.id.searchIc);
        ((SearchView) search.getActionView()).setQuery("no", false);
        // Polled rather than checked once, because the filtered list is not there after a single
        // idle.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertNotNull(row(list, "Notes"));
        assertNull(row(list, "Maps"));
    }

    @Test
    public void typingInSearchWhileTheListIsStillLoadingLeavesTheScreenUp() {
        // The AsyncTask's background work is queued here instead of run; running the first
        // runnable does only that part, and its result stays queued on the main looper while the
        // query is typed.
        List<Runnable> scan = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scan::add);
        DisplayAppsActivity activity = openFromTab().get();
        // the scan has read the apps, its result has not reached the screen yet
        scan.get(0).run();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.searchIc, 0);
        ((SearchView) toolbar.getMenu().findItem(R.id.searchIc).getActionView()).setQuery("no", false);
        idle();
        // Once the result is delivered, the screen is still up and the full list, including Maps,
        // is shown.
        assertNotNull(row(activity.findViewById(R.id.recyclerView), "Maps"));
    }

    @Test
    public void lockingAnAppAsksForUsageAccessAndAPatternThenStartsTheLockService() throws Exception {
        // Usage access is refused, so tapping a lock first shows the usagePermMsg dialog, whose
        // "yes" opens the usage-access settings.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<DisplayAppsActivity> controller = openFromTab();
        DisplayAppsActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        row(list, "Maps").findViewById(R.id.lockIc).performClick();
        assertEquals(app.getString(R.string.usagePermMsg), text(ShadowDialog.getLatestDialog(), R.id.txt_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // the user grants usage access and comes back: no pattern yet, so one is set first
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        controller.pause().stop().restart().start().resume();
        idle();
        // The dialog shown on return is accepted; no pattern is saved, so an overlay for setting
        // one appears.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        View overlay = onlyOverlay();
        draw(overlay, PATTERN);
        assertEquals(app.getString(R.string.pattern_draw_again_to_confirm), text(overlay, R.id.textView));
        // A mismatch ("0124" after "0125") gives the pattern_not_matched toast and starts over,
        // which is why PATTERN is drawn twice more.
        draw(overlay, "0124");
        assertEquals(app.getString(R.string.pattern_not_matched), ShadowToast.getTextOfLatestToast());
        draw(overlay, PATTERN);
        draw(overlay, PATTERN);
        // The overlay closes, the pattern is saved, and a confirmation naming Maps follows.
        assertTrue(overlays().isEmpty());
        assertEquals(PATTERN, AppLockUtils.getSavedPattern());

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm, R.id.txt_msg).contains("Maps"));
        confirm.findViewById(R.id.txt_yes).performClick();
        idle();
        // After confirming, Maps is locked in the list and in preferences, the counter goes from 0
        // to 1, and AppLockService is started.
        assertEquals(R.drawable.ic_lock_black, lockIconOf(row(list, "Maps")));
        assertTrue(prefs.getBooleanPreference(MAPS, false));
        assertEquals(1, prefs.getIntPreference("KEY_LOCKED_APPS_COUNTER", 0));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppLockService.class.getName(), started.getComponent().getClassName());
        // The foreground service type is read from the service's declaration through the package
        // manager.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE,
                app.getPackageManager().getServiceInfo(started.getComponent(), 0).getForegroundServiceType());
    }

    @Test
    public void unlockingAnAppInTheListTakesTheSavedPattern() {
        // Maps starts out locked with a counter of 1.
        AppLockUtils.savePattern(PATTERN);
        prefs.setPreference(MAPS, true);
        prefs.setPreference("KEY_LOCKED_APPS_COUNTER", 1);
        RecyclerView list = openFromTab().get().findViewById(R.id.recyclerView);

        row(list, "Maps").findViewById(R.id.lockIc).performClick();
        View overlay = onlyOverlay();
        // A wrong drawing gives the wrong_pattern toast and keeps both the lock and the overlay.
        draw(overlay, "0124");
        assertEquals(app.getString(R.string.wrong_pattern), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBooleanPreference(MAPS, false));
        assertEquals(1, overlays().size());

        // The saved pattern closes the overlay, clears the flag, brings the counter from 1 to 0
        // and shows the open lock.
        draw(overlay, PATTERN);
        assertTrue(overlays().isEmpty());
        assertFalse(prefs.getBooleanPreference(MAPS, false));
        assertEquals(0, prefs.getIntPreference("KEY_LOCKED_APPS_COUNTER", -1));
        assertEquals(R.drawable.ic_lock_open, lockIconOf(row(list, "Maps")));
    }

    @Test
    public void changingThePatternTakesTheOldOneThenTheNewOneTwice() {
        AppLockUtils.savePattern(PATTERN);
        DisplayAppsActivity activity = openFromTab().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The patternSetting item is visible because a pattern is saved.
        assertTrue(toolbar.getMenu().findItem(R.id.patternSetting).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.patternSetting, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatternLockActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the intent the menu started, so it runs with whatever extras
        // that intent carries.
        PatternLockActivity screen = Robolectric.buildActivity(PatternLockActivity.class, intent).setup().get();
        // Here the pattern view sits in the activity's own window, not in an overlay.
        View root = screen.getWindow().getDecorView();
        // The old pattern comes first; after it the prompt turns to enter_new_pattern, and the new
        // one is drawn twice.
        draw(root, PATTERN);
        assertEquals(app.getString(R.string.enter_new_pattern), text(root, R.id.textView));
        draw(root, "3678");
        draw(root, "3678");
        assertEquals("3678", AppLockUtils.getSavedPattern());
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.pattern_changed_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockServiceCoversALockedAppInTheForegroundUntilThePatternIsDrawn() {
        AppLockUtils.savePattern(PATTERN);
        prefs.setPreference(MAPS, true);
        // A distinct drawable is registered as Maps' icon, so assertSame proves the overlay shows
        // the package manager's icon object.
        ColorDrawable mapsIcon = new ColorDrawable(Color.BLUE);
        shadowOf(app.getPackageManager()).setApplicationIcon(MAPS, mapsIcon);
        startLockService();

        // Maps is locked and comes to the foreground, so exactly one overlay covers it.
        foreground(MAPS);
        View overlay = onlyOverlay();
        assertSame(mapsIcon, ((ImageView) overlay.findViewById(R.id.appIcon)).getDrawable());
        draw(overlay, "0124");
        assertEquals(1, overlays().size());
        // the service is started again (job, alarm) while the user draws: the drawing goes on
        draw(overlay, PATTERN, () -> service.startCommand(0, 2));
        assertTrue(overlays().isEmpty());

        // Notes is not locked, so no overlay appears for it.
        foreground(NOTES);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void aLockScreenTheSystemRefusedCoversTheLockedAppOnceItMayDrawAgain() {
        AppLockUtils.savePattern(PATTERN);
        prefs.setPreference(MAPS, true);
        startLockService();
        // the overlay permission is off: the system refuses the lock screen's window
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow of the base context lets the test change what getSystemService returns for
        // WINDOW_SERVICE.
        ShadowContextImpl system = Shadow.extract(app.getBaseContext());
        system.setSystemService(Context.WINDOW_SERVICE, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    // Only addView fails, with the BadTokenException the system throws when
                    // overlays are not allowed; every other call is forwarded.
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("permission denied for window type");
                    }
                    try {
                        return method.invoke(wm, args);
                    } catch (InvocationTargetException e) {
                        // The wrapped exception is unwrapped so callers see the window manager's
                        // own exception.
                        throw e.getCause();
                    }
                }));
        // Maps comes to the foreground while its window is refused; the real window manager is
        // then restored.
        foreground(MAPS);
        system.setSystemService(Context.WINDOW_SERVICE, wm);
        assertTrue(overlays().isEmpty());

        // the permission is on again while the user stays in the locked app
        waitFor(() -> overlays().size() == 1);
    }

    @Test
    public void theJobAndThePhoneUnlockStartTheLockServiceAgain() {
        // Starting the service schedules job 0 for ScheduleJob; the recorded starts are cleared so
        // only the restarts below count.
        startLockService();
        shadowOf(app).clearStartedServices();
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(0);
        assertEquals(ScheduleJob.class.getName(), job.getService().getClassName());

        // onStartJob is called directly with a null parameter and is expected to start
        // AppLockService.
        Robolectric.buildService(ScheduleJob.class).create().get().onStartJob(null);
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The USER_PRESENT broadcast is delivered through the main looper, hence idle() before the
        // check.
        idle();
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void helpOpensTheFaqInACustomTabInTheAppColour() {
        DisplayAppsActivity activity = openFromTab().get();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.help, 0);
        // "Yes" on the help dialog opens the FAQ address.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();

        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://faq-site.example/index.html#FAQ", tab.getDataString());
        // The custom tab's toolbar colour must be the app's colorPrimary.
        assertEquals(app.getColor(R.color.colorPrimary), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
    }

    @Test
    public void aNewPatternNeedsFourDotsAndTwoEqualDrawingsEvenAfterAnAbandonedTry() {
        AppLockUtils.savePattern(PATTERN);
        // Built without extras, the screen still asks for the saved pattern first: "0124" is
        // refused with wrong_pattern, and then the correct one is drawn.
        PatternLockActivity screen = Robolectric.buildActivity(PatternLockActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        draw(root, "0124");
        assertEquals(app.getString(R.string.wrong_pattern), ShadowToast.getTextOfLatestToast());
        draw(root, PATTERN);
        // Three dots are refused with connect_atleast_dots, and a new pair "3678"/"3675" that does
        // not match gives try_again while the saved pattern stays "0125".
        draw(root, "012");
        assertEquals(app.getString(R.string.connect_atleast_dots), ShadowToast.getTextOfLatestToast());
        draw(root, "3678");
        draw(root, "3675");
        assertEquals(app.getString(R.string.try_again), text(root, R.id.textView));
        assertEquals(PATTERN, AppLockUtils.getSavedPattern());

        // first-pattern overlay: three dots are refused; leaving after one drawing doesn't carry it over
        prefs.removeKey(AppLockUtils.PATTERN_KEY);
        prefs.setPreference(MAPS, false);
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        DisplayAppsActivity activity = openFromTab().get();
        row(activity.findViewById(R.id.recyclerView), "Maps").findViewById(R.id.lockIc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        View overlay = onlyOverlay();
        draw(overlay, "012");
        // In the overlay the refusal is shown in its text, connect_atleast_dots followed by
        // try_again_txt, instead of as a toast.
        assertEquals(app.getString(R.string.connect_atleast_dots) + app.getString(R.string.try_again_txt),
                text(overlay, R.id.textView));
        draw(overlay, "3678");
        // "3678" is drawn once and then the overlay is left with Back: nothing is saved, and the
        // next overlay again needs PATTERN twice.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(overlays().isEmpty());
        assertFalse(AppLockUtils.isPatternSaved());

        row(activity.findViewById(R.id.recyclerView), "Maps").findViewById(R.id.lockIc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        overlay = onlyOverlay();
        draw(overlay, PATTERN);
        draw(overlay, PATTERN);
        assertEquals(PATTERN, AppLockUtils.getSavedPattern());
    }

    @Test
    public void unlockingClosesTheOverlayAndKeepsTheCounterAtZeroWhenItWasNeverCounted() {
        AppLockUtils.savePattern(PATTERN);
        prefs.setPreference(MAPS, true);
        // Maps is locked but the counter is 0; unlocking must leave the counter at 0, not take it
        // below zero.
        prefs.setPreference("KEY_LOCKED_APPS_COUNTER", 0);
        RecyclerView list = openFromTab().get().findViewById(R.id.recyclerView);
        row(list, "Maps").findViewById(R.id.lockIc).performClick();
        draw(onlyOverlay(), PATTERN);
        assertTrue(overlays().isEmpty());
        assertFalse(prefs.getBooleanPreference(MAPS, false));
        assertEquals(0, prefs.getIntPreference("KEY_LOCKED_APPS_COUNTER", -1));
    }

    @Test
    public void theForegroundAppIsTheLastMoveToForegroundOfTheLastHalfMinute() {
        // The service is built but not created; getRecentApps is called directly on it.
        AppLockService lockService = Robolectric.buildService(AppLockService.class).get();
        UsageStatsManager usm = app.getSystemService(UsageStatsManager.class);
        long now = System.currentTimeMillis();
        // An event 40 s old lies outside the half-minute window, so the result is "".
        shadowOf(usm).addEvent(NOTES, now - 40_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertEquals("", lockService.getRecentApps(app));

        shadowOf(usm).addEvent(MAPS, now - 2_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // The last move to the foreground wins: Notes at −1 s beats Maps at −2 s.
        shadowOf(usm).addEvent(NOTES, now - 1_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertEquals(NOTES, lockService.getRecentApps(app));

        // Notes moving to the background at −0.5 s, after its foreground event, gives "" again.
        shadowOf(usm).addEvent(NOTES, now - 500, UsageEvents.Event.MOVE_TO_BACKGROUND);
        assertEquals("", lockService.getRecentApps(app));

        // For the system UI's recents activity, the result is the class name, not the package.
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage("com.android.systemui").setClass("com.android.systemui.recents.RecentsActivity")
                .setTimeStamp(now - 100).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        assertEquals("com.android.systemui.recents.RecentsActivity", lockService.getRecentApps(app));
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        // The label is given as nonLocalizedLabel so it shows without any resources.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The user taps the App Lock tab of the home screen. */
    private ActivityController<DisplayAppsActivity> openFromTab() {
        // The tap on the tab is checked to start DisplayAppsActivity, which is then built from
        // that intent; idle() delivers the app scan's result, which setUp runs in line.
        MessagesActivity home = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        nav.findViewById(R.id.AppLock).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DisplayAppsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DisplayAppsActivity> controller = Robolectric.buildActivity(DisplayAppsActivity.class, intent).setup();
        idle();
        return controller;
    }

    private void setUsageAccess(int mode) {
        // Sets the usage-stats op for this app's uid and package; the tests use MODE_IGNORED to
        // refuse and MODE_ALLOWED to grant.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private void startLockService() {
        // Usage access is granted before the service starts, and the first start uses id 1; the
        // restart in the foreground test uses id 2.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        service = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
    }

    /** The system reports the app as moved to the foreground; the service's poll (every second) reads it. */
    private void foreground(String packageName) {
        // The event is stamped now, so it falls inside the service's half-minute window.
        shadowOf(app.getSystemService(UsageStatsManager.class))
                .addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        long end = System.currentTimeMillis() + 5000;
        // Waits in real time, up to 5 s, until the main looper has work pending (the service's
        // poll), then runs it.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("no poll", System.currentTimeMillis() < end);
            sleep();
        }
        idle();
    }

    /** The windows drawn over other apps. */
    private static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The shadow's view list is copied; only TYPE_APPLICATION_OVERLAY windows are kept, so
        // activity and dialog windows do not count.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        views.removeIf(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type
                != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        return views;
    }

    private static View onlyOverlay() {
        List<View> views = overlays();
        assertEquals(1, views.size());
        return views.get(0);
    }

    private static void draw(View root, String dots) {
        draw(root, dots, null);
    }

    /** Draws the dots (ids row * 3 + column) on the pattern view inside root with one finger; midway, if given, runs halfway. */
    private static void draw(View root, String dots, Runnable midway) {
        PatternLockView view = root.findViewById(R.id.pattern_lock_view);
        // An overlay window is never laid out here, so a pattern view with width 0 is measured and
        // laid out at 300×300 to give its dots positions.
        if (view.getWidth() == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
            view.measure(spec, spec);
            view.layout(0, 0, 300, 300);
        }
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            int id = dots.charAt(i) - '0';
            // Dot id goes to the centre of its cell: column id % 3, row id / 3, at (2c+1)/6 of the
            // size; dot 5 lands at x = 300·5/6 = 250 and y = 300·3/6 = 150.
            float x = view.getWidth() * (id % 3 * 2 + 1) / 6f;
            float y = view.getHeight() * (id / 3 * 2 + 1) / 6f;
            // One finger: DOWN on the first dot, MOVE through the rest, each event 1 ms after the
            // last, and UP on the final dot.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, x, y, 0));
            // midway runs after the event at index length/2, so for four dots it runs after the
            // third dot, with the finger still down.
            if (midway != null && i == dots.length() / 2) midway.run();
            if (i == dots.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    private static View row(RecyclerView list, String label) {
        // Lays the list out at 1080×1920 so it binds its children; only attached rows are
        // searched, and null means no row has that label.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (label.equals(((TextView) child.findViewById(R.id.appName)).getText().toString())) return child;
        }
        return null;
    }

    private static int lockIconOf(View row) {
        // Returns the resource id the lock icon's drawable was created from, as Robolectric's
        // shadow records it.
        return shadowOf(((ImageView) row.findViewById(R.id.lockIc)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs everything due on the main looper now.
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Fails after 5 s; between checks it sleeps 20 ms and idles, so work from other threads or
        // delayed posts can arrive.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep();
            idle();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the helpers do not need to declare it.
            throw new RuntimeException(e);
        }
    }
}
