/*
 * Covers the shell a user moves through: bottom-navigation tabs, the paywall, banner and in-grid
 * ads, theme applying, settings switches and links, the about page, the more-apps list, the number
 * dialer for com.whatsapp, a rounded layout and the rating dialog. Each test opens real activities
 * through Robolectric and reads what they start from the shadow application's started-activity
 * queue, one intent at a time. waitFor() polls the main looper for screens that finish their work
 * on other threads, and other test classes in the package use it too. The default Locale is saved
 * when the test instance is built and restored after each test, because one test switches it.
 */
package com.galderex.hide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.applock.ui.DisplayAppsActivity;
import com.galderex.hide.hideMediaModule.ui.HideMediaActivity;
import com.galderex.hide.hideMediaModule.v2.HideMediaActivityV2;
import com.galderex.hide.newBilling.NewBillingSingleton;
import com.galderex.hide.rating.RatingDialog;
import com.galderex.hide.rating.interfaces.Rating;
import com.galderex.hide.theme.ThemePreference;
import com.galderex.hide.theme.ThemesActivity;
import com.galderex.hide.utils.FacebookNativeAdsHandler;
import com.galderex.hide.utils.LocalPreferenceManager;
import com.galderex.hide.utils.RoundedLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hbb20.CountryCodePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

/** The app's shell as a user meets it: tabs, premium, ads, themes, settings, about, more apps, WhatsApp. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    private Application app;
    /**
     * Captured per test instance, before any test body runs, so tearDown can undo
     * Locale.setDefault.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start, post-create, resume and visible; idling then runs what those
        // steps posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app, cls));
    }

    private Intent nextStarted() {
        // Removes and returns the oldest started intent, or null when none is queued, so each call
        // consumes one intent.
        return shadowOf(app).getNextStartedActivity();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets handlers that post their work, such as dialogs or delayed
        // starts, finish before the caller looks.
        ShadowLooper.idleMainLooper();
    }

    private static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A bare PackageInfo is enough for the app's package lookups to treat that package as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the background work of a screen has reached it. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked once before any sleep, so work that is already done costs no
        // delay.
        boolean reached = done.call();
        // At most 250 rounds of 20 ms, about 5 seconds of sleeping, before the assertion fails.
        for (int i = 0; i < 250 && !reached; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            reached = done.call();
        }
        assertTrue(reached);
    }

    @Test
    public void bottomNavigationOpensEveryTabFromEachTabScreen() {
        // items and targets are parallel arrays: the item at index i must start the class at index
        // i.
        int[] items = {R.id.msg, R.id.hideMedia, R.id.AppLock, R.id.whatsOpen, R.id.goPremium};
        Class<?>[] targets = {MessagesActivity.class, HideMediaActivityV2.class, DisplayAppsActivity.class,
                OpenWhatsapp.class, GoPremiumActivity.class};
        // Each screen that carries the bar is opened in turn, so every tab's own copy of the
        // navigation is checked.
        Class<?>[] tabScreens = {MessagesActivity.class, HideMediaActivity.class, DisplayAppsActivity.class,
                MoreActivity.class};
        for (Class<?> screen : tabScreens) {
            Activity activity = open(screen.asSubclass(Activity.class));
            BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
            assertTrue(nav.getMenu().findItem(R.id.goPremium).isVisible());
            for (int i = 0; i < items.length; i++) {
                nav.findViewById(items[i]).performClick();
                Intent started = nextStarted();
                // The screen's simple name in the failure message shows which tab screen sent the
                // wrong intent.
                assertEquals(screen.getSimpleName(), targets[i].getName(), started.getComponent().getClassName());
                // REORDER_TO_FRONT brings an already running tab forward instead of stacking a new
                // copy.
                assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
            }
        }
    }

    @Test
    public void premiumTabOpensThePaywallAndClosesOnItsResultStillUnpaid() {
        MessagesActivity home = open(MessagesActivity.class);
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        nav.findViewById(R.id.goPremium).performClick();
        Intent intent = nextStarted();
        assertEquals(GoPremiumActivity.class.getName(), intent.getComponent().getClassName());

        // The paywall is opened with the exact intent the tab sent, so any extras on it are kept.
        GoPremiumActivity premium = open(GoPremiumActivity.class, intent);
        // In the test environment the paywall finishes at once after its result, with nothing
        // bought.
        assertTrue(premium.isFinishing());
        assertFalse(NewBillingSingleton.getInstance(app).isAdsPurchased());
        // The stored purchase flag keeps its false default, so closing the paywall wrote no
        // purchase.
        assertFalse(LocalPreferenceManager.getInstance().getBooleanPreference("areNewAdsPurchased", false));
    }

    @Test
    public void freeUserGetsTheBannerAndAnAdCellWithThePremiumCard() throws Exception {
        OpenWhatsapp whatsapp = open(OpenWhatsapp.class);
        FrameLayout banner = whatsapp.findViewById(R.id.googleBannerAdFrameLayout);
        // A free user gets an ad view as the banner frame's first child while the placeholder
        // stays hidden.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, whatsapp.findViewById(R.id.placeHolderAd).getVisibility());

        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Images");
        folder.mkdirs();
        for (int i = 0; i < 5; i++) {
            assertTrue(new File(folder, "IMG-" + i + ".jpg").createNewFile());
        }
        GalleryActivity gallery = open(GalleryActivity.class, new Intent(app, GalleryActivity.class).putExtra("TAG", "w"));
        final RecyclerView grid = ((FragmentActivity) gallery).getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.rcv);
        // The grid fills from a background scan, so the test polls until position 4 has a view
        // holder.
        waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(4) != null);
        View adCell = grid.findViewHolderForAdapterPosition(4).itemView;
        // The cell at position 4 is the ad cell, and it shows the premium card in place of an ad.
        assertEquals(View.VISIBLE, adCell.findViewById(R.id.placeHolderAd).getVisibility());
        assertEquals(app.getString(R.string.go_premium),
                ((TextView) adCell.findViewById(R.id.placeHolderTitle)).getText().toString());
        adCell.findViewById(R.id.placeHolderButton).performClick();
        assertEquals(GoPremiumActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void themeNeedsPremiumOrAVideoThenEveryScreenOpensInIt() {
        // The controller is kept so the same activity can later be paused and resumed.
        ActivityController<ThemesActivity> controller = Robolectric.buildActivity(ThemesActivity.class).setup();
        ThemesActivity themes = controller.get();
        ShadowLooper.idleMainLooper();
        RecyclerView grid = themes.findViewById(R.id.rcv);
        grid.findViewHolderForAdapterPosition(ThemePreference.Theme.DEEP_OCEAN.ordinal()).itemView.performClick();
        // Selecting a theme turns the action button into the apply label.
        assertEquals(app.getString(R.string.apply), ((TextView) themes.findViewById(R.id.botton)).getText().toString());

        click(themes, R.id.botton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's yes button leads to the paywall and leaves the theme unapplied.
        dialog.findViewById(R.id.txt_yes).performClick();
        assertEquals(GoPremiumActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(ThemePreference.isThemeApplied(ThemePreference.Theme.DEEP_OCEAN));

        click(themes, R.id.botton);
        // The dialog's cancel button takes the other path.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_cancel).performClick();
        ShadowLooper.idleMainLooper();
        // The pause and resume cycle comes before the check, and only after it is the theme
        // reported as applied.
        controller.pause().resume();
        assertTrue(ThemePreference.isThemeApplied(ThemePreference.Theme.DEEP_OCEAN));
        Intent restart = nextStarted();
        assertEquals(MessagesActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK restarts the app from the home screen, so no screen keeps the old theme.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        for (Class<? extends Activity> screen : new Class[]{MessagesActivity.class, PreferenceActivity.class}) {
            TypedValue primary = new TypedValue();
            // Each screen that is opened after the restart must resolve colorPrimary to the chosen
            // theme's color.
            open(screen).getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
            assertEquals(ContextCompat.getColor(app, R.color.deep_ocean), primary.data);
        }
    }

    @Test
    public void settingsStoreEachMessengersSwitchesAndOpenTheirPages() throws Exception {
        PreferenceActivity settings = open(PreferenceActivity.class);
        click(settings, R.id.w_checkbox_visib);
        click(settings, R.id.t_checkbox);
        assertEquals(View.GONE, settings.findViewById(R.id.w_notif).getVisibility());
        // Both switches are read with a default of true, so a missing key would fail just as a
        // true value would.
        android.content.SharedPreferences prefs = app.getSharedPreferences("com.spychat.android", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("showWhatsappNotification", true));
        assertFalse(prefs.getBoolean("showTelNotific", true));

        // Reopening the screen checks that the switches are read back from storage and not kept in
        // memory.
        settings = open(PreferenceActivity.class);
        assertFalse(((CheckBox) settings.findViewById(R.id.w_checkbox_visib)).isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.w_notif).getVisibility());
        assertFalse(((CheckBox) settings.findViewById(R.id.t_checkbox)).isChecked());
        // The third switch was never touched and keeps its checked default.
        assertTrue(((CheckBox) settings.findViewById(R.id.v_checkbox)).isChecked());

        click(settings, R.id.accessibility_layout);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStarted().getAction());
        // The hint screen is started after a delay. Each poll pops one intent, so anything else
        // started meanwhile is dropped.
        waitFor(() -> {
            Intent hint = nextStarted();
            return hint != null && hint.getComponent().getClassName().equals(TranslucentActivity.class.getName());
        });

        click(settings, R.id.action_about);
        Intent about = nextStarted();
        assertEquals(AboutAcitivity.class.getName(), about.getComponent().getClassName());
        assertFalse(about.getBooleanExtra("open_privacy", false));
        click(settings, R.id.action_policy);
        // Privacy opens the same about screen as About, told apart only by the open_privacy extra.
        assertTrue(nextStarted().getBooleanExtra("open_privacy", false));
        click(settings, R.id.ratinglay);
        // The rating link is built from the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), nextStarted().getData());
        click(settings, R.id.chatlay);
        assertEquals(Uri.parse("https://m.me/examplepage"), nextStarted().getData());
        click(settings, R.id.faqlay);
        assertEquals(Uri.parse("https://app.example/index.html#FAQ"), nextStarted().getData());
    }

    @Test
    public void aboutLoadsItsPageOnlineShowsTheErrorOfflineAndUsesACustomTabInOtherLanguages() {
        AboutAcitivity about = open(AboutAcitivity.class);
        assertEquals("https://vaultsite.example/api/About.html",
                shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
        // Online, the error text stays hidden.
        assertEquals(View.GONE, about.findViewById(R.id.story_error_text).getVisibility());
        about = open(AboutAcitivity.class, new Intent(app, AboutAcitivity.class).putExtra("open_privacy", true));
        assertEquals("https://vaultsite.example/api/PrivacyPolicy.html",
                shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());

        // A null active network is how the screen detects that it is offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        about = open(AboutAcitivity.class);
        // Offline, no URL is loaded into the WebView at all.
        assertNull(shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, about.findViewById(R.id.story_error_text).getVisibility());

        // With a German default locale and a browser package installed, About hands its page to
        // that browser instead of the WebView.
        Locale.setDefault(Locale.GERMANY);
        installPackage("com.android.chrome");
        open(AboutAcitivity.class);
        Intent tab = nextStarted();
        assertEquals("com.android.chrome", tab.getPackage());
        // The page opened in the browser has a different address from the one the WebView loads.
        assertEquals(Uri.parse("https://vaultsite.example/About.html"), tab.getData());
    }

    @Test
    public void moreAppsListsTheAppsWithAdCellsAndATapOpensTheAppsPage() {
        MoreActivity more = open(MoreActivity.class);
        RecyclerView list = more.findViewById(R.id.recycler_view);
        // 9 items in total, counting the ad cells.
        assertEquals(9, list.getAdapter().getItemCount());
        // View type 1 at position 5 marks an ad cell among the app rows.
        assertEquals(1, list.getAdapter().getItemViewType(5));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(app.getString(R.string.mobiuse), ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.findViewById(R.id.cell).performClick();
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The store link uses the app id from resources, not the title.
        assertEquals(Uri.parse("market://details?id=" + app.getString(R.string.mobiuse_id)), page.getData());
    }

    @Test
    public void openWhatsappPreselectsTheCountryAndOpensTheChatForTheNumber() {
        // The SIM country supplies the preselected calling code: "de" gives 49.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        installPackage("com.whatsapp");
        OpenWhatsapp screen = open(OpenWhatsapp.class);
        assertEquals("49", ((CountryCodePicker) screen.findViewById(R.id.ccp)).getSelectedCountryCode());

        click(screen, R.id.btnopeninwhatsapp);
        EditText number = screen.findViewById(R.id.phoneNumberEditTxt);
        // Pressing the button with an empty number sets an error on the field and starts nothing.
        assertEquals(app.getString(R.string.whatsapp_number_error), number.getError().toString());
        assertNull(nextStarted());

        number.setText("15112345678");
        ((EditText) screen.findViewById(R.id.content_txt)).setText("Hello there");
        click(screen, R.id.btnopeninwhatsapp);
        Intent chat = nextStarted();
        assertEquals("com.whatsapp", chat.getPackage());
        // The phone parameter is the country code followed by the number: "49" + "15112345678"
        // gives "4915112345678".
        assertEquals("4915112345678", chat.getData().getQueryParameter("phone"));
        assertEquals("Hello there", chat.getData().getQueryParameter("text"));

        // A tel: link that opens the screen is split into its country code and local part:
        // +33612345678 gives 33 and 612345678.
        screen = open(OpenWhatsapp.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+33612345678"))
                .setClass(app, OpenWhatsapp.class));
        assertEquals("33", ((CountryCodePicker) screen.findViewById(R.id.ccp)).getSelectedCountryCode());
        assertEquals("612345678", ((EditText) screen.findViewById(R.id.phoneNumberEditTxt)).getText().toString());
    }

    @Test
    public void openWhatsappShowsOneBannerAfterTheUserLeavesAndComesBack() {
        ActivityController<OpenWhatsapp> controller = Robolectric.buildActivity(OpenWhatsapp.class).setup();
        // Two full leave-and-return cycles; each resume must not add a second banner.
        controller.pause().stop().restart().start().resume();
        controller.pause().stop().restart().start().resume();
        FrameLayout banner = controller.get().findViewById(R.id.googleBannerAdFrameLayout);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    /** The user cancels the contacts request: the system answers with no results and the screen stays. */
    @Test
    public void aCancelledContactsRequestLeavesTheScreenOpen() {
        MoreActivity more = open(MoreActivity.class);
        // Asks for the permission; Robolectric records the request instead of showing a system
        // dialog.
        more.showContactPermissionAlert();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(more).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        // Empty permission and grant arrays are what the system delivers when the request is
        // interrupted or cancelled.
        more.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertFalse(more.isFinishing());
    }

    @Test
    public void theNativeBannerPoolReportsItsPrimaryAds() {
        FacebookNativeAdsHandler ads = FacebookNativeAdsHandler.getInstance();
        // Clearing and then loading fills the pool again straight away, so an ad is present right
        // after the call.
        ads.clearAdsAndLoad(app);
        assertTrue(ads.isAdPresent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedLayoutRoundsItsCornersAgainAfterAResize() {
        RoundedLayout layout = new RoundedLayout(app);
        layout.setBackgroundColor(Color.RED);
        for (int size : new int[]{200, 400}) {
            // The second pass at 400 px checks that the corner clip is rebuilt for the new size
            // and not kept from 200 px.
            layout.layout(0, 0, size, size);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            layout.draw(new Canvas(bitmap));
            assertEquals(Color.RED, bitmap.getPixel(size / 2, size / 2));
            // The bottom-right pixel, for example (399, 399) at 400 px, lies outside the rounded
            // corner and must be fully transparent.
            assertEquals(0, Color.alpha(bitmap.getPixel(size - 1, size - 1)));
        }
    }

    /** Shows the rating dialog on a screen and returns its bar, laid out. */
    private RatingBar showRating(Activity activity) {
        RatingDialog dialog = new RatingDialog(activity, true);
        int star = android.R.drawable.star_on;
        // Five images, one for each star of the bar.
        dialog.setImages(new int[]{star, star, star, star, star});
        dialog.show();
        ShadowLooper.idleMainLooper();
        // The dialog is shown as an AlertDialog, so the shadow can find its rating bar.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rating);
    }

    /** The fill animation's steps reach the screen late; the user's touch still wins. */
    @Test
    public void theRatingTheUserTouchesStaysWhileTheAnimationRuns() throws Exception {
        RatingBar bar = showRating(open(MoreActivity.class));
        // Sleeping lets the fill timer run partway; its steps wait in the main looper until it is
        // idled.
        Thread.sleep(1000);
        long now = SystemClock.uptimeMillis();
        // 70% across the bar's content area lands on the fourth of five stars.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.7f;
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(4, bar.getRating(), 0);
        // Idling after a further wait delivers the queued animation steps, which must not
        // overwrite the touched rating.
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
        assertEquals(4, bar.getRating(), 0);
    }

    /** With the screen busy while the bar fills, the animation still ends on five stars and its timer stops. */
    @Test
    public void theRatingAnimationEndsWhenTheScreenCatchesUpLate() throws Exception {
        Activity activity = open(MoreActivity.class);
        // Comparing thread snapshots taken before and after showing the dialog isolates the thread
        // it started.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        RatingBar bar = showRating(activity);
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        // Only threads named like java.util.Timer's default "Timer-" names count.
        timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        assertEquals(1, timers.size());
        // The sleep outlasts the whole animation, so all of its steps reach the looper late, at
        // the single idle.
        Thread.sleep(2600);
        ShadowLooper.idleMainLooper();
        Thread timer = timers.iterator().next();
        timer.join(1000);
        // The timer thread must end on its own within a second once the steps have run.
        assertFalse(timer.isAlive());
        assertEquals(5, bar.getRating(), 0);
    }
}
