/*
 * Exercises what the billing state decides across screens: the premium tab, banner ads, theme
 * applying, the deleted-images gallery and the page-view counter behind interstitials. pay() adds
 * an entitlement to the static test set in Purchases and waits until NewBillingSingleton reports
 * ads purchased. Each test that calls pay() does its free-user checks first, so the order within a
 * test matters. tearDown() empties the entitlement set and the deleted-images folder, because both
 * outlive a single test.
 */
package com.galderex.hide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.newBilling.NewBillingSingleton;
import com.galderex.hide.theme.ThemePreference;
import com.galderex.hide.theme.ThemesActivity;
import com.galderex.hide.utils.LocalPreferenceManager;
import com.galderex.hide.utils.Utilities;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** What billing decides: the premium gate in each place that asks it, and the interstitial counter. */
@RunWith(RobolectricTestRunner.class)
public class PremiumGateTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The test entitlement set is static, so a leftover "premium" would make the next test see
        // a paid user.
        Purchases.testEntitlements.clear();
        // The hidden folder's path is fixed once per run, so the deleted images go for the next tests.
        File[] images = new File(Utilities.pathToDeletedImagesWhatsapp()).listFiles();
        // listFiles() returns null when the folder does not exist, which the loop guard covers.
        for (int i = 0; images != null && i < images.length; i++) {
            images[i].delete();
        }
    }

    /** The customer gets an entitlement; RevenueCat's customer info reaches the app's billing gate. */
    private void pay() {
        Purchases.testEntitlements.add("premium");
        // Touching the singleton before idling means any main-looper callbacks it queued for
        // customer info run before isAdsPurchased is read.
        NewBillingSingleton.getInstance(app);
        ShadowLooper.idleMainLooper();
        assertTrue(NewBillingSingleton.getInstance(app).isAdsPurchased());
    }

    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private <T extends android.app.Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app, cls));
    }

    private static int pageViews() {
        // The counter defaults to 0 when it has never been written.
        return LocalPreferenceManager.getInstance().getIntPreference("numberOfPageView", 0);
    }

    @Test
    public void paidUserHasNoPremiumTabNoAdsAndAppliesThemesDirectly() {
        pay();
        MessagesActivity home = open(MessagesActivity.class);
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        // For a paid user the premium item stays in the menu but is hidden.
        assertTrue(!nav.getMenu().findItem(R.id.goPremium).isVisible());
        // Opening the home screen as a paid user leaves the page-view counter at 0.
        assertEquals(0, pageViews());

        OpenWhatsapp whatsapp = open(OpenWhatsapp.class);
        // An empty banner frame shows that no ad view was added for the paid user.
        assertEquals(0, ((FrameLayout) whatsapp.findViewById(R.id.googleBannerAdFrameLayout)).getChildCount());
        assertEquals(0, pageViews());

        ThemesActivity themes = open(ThemesActivity.class);
        ((RecyclerView) themes.findViewById(R.id.rcv))
                .findViewHolderForAdapterPosition(ThemePreference.Theme.PARROT.ordinal()).itemView.performClick();
        themes.findViewById(R.id.botton).performClick();
        // No dialog means the chosen theme was applied without any premium prompt or video offer.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ThemePreference.isThemeApplied(ThemePreference.Theme.PARROT));
        // Applying a theme ends by starting the home screen.
        assertEquals(MessagesActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletedImagesAskAFreeUserAndOpenAtOnceForAPaidOneWithoutAdCells() throws Exception {
        File folder = new File(Utilities.pathToDeletedImagesWhatsapp());
        // mkdirs() is needed because the folder path is fixed but nothing creates the folder
        // first.
        folder.mkdirs();
        for (int i = 0; i < 5; i++) {
            new File(folder, "IMG-" + i + ".jpg").createNewFile();
        }
        Intent deleted = new Intent(app, GalleryActivity.class).putExtra("TAG", "w").putExtra("type", "DeletedImage");

        open(GalleryActivity.class, deleted);
        // The gallery scans on a background thread, so the premium prompt arrives only after some
        // polling.
        ShellJobsTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.go_premium),
                ((TextView) dialog.findViewById(R.id.txt_yes)).getText().toString());
        // Clearing the shadow's record lets the later assertNull check only the paid user's visit.
        ShadowAlertDialog.reset();

        pay();
        GalleryActivity gallery = open(GalleryActivity.class, deleted);
        View page = null;
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            // The gallery holds more than one page fragment; only the one whose arguments mark it
            // as the deleted-images page is checked.
            if (fragment.getArguments().getBoolean("IsForDeletedImage")) {
                page = fragment.getView();
            }
        }
        // page is reassigned inside the loop, so the lambda needs a final copy.
        final View deletedPage = page;
        ShellJobsTest.waitFor(() -> deletedPage.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // With 5 files the adapter must report exactly 5 items, so no ad cells are mixed into the
        // grid for a paid user.
        assertEquals(folder.listFiles().length, ((RecyclerView) deletedPage.findViewById(R.id.rcv)).getAdapter().getItemCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void everyEleventhScreenShowsAnInterstitialButNotOnThePremiumScreenOrForAPaidUser() {
        // Each tracked screen adds one to the counter: from 0, the first MoreActivity gives 1.
        open(MoreActivity.class);
        assertEquals(1, pageViews());
        LocalPreferenceManager.getInstance().setPreference("numberOfPageView", 10);
        open(MoreActivity.class);
        // From 10, the next screen gives 11.
        assertEquals(11, pageViews());
        open(GoPremiumActivity.class);
        // The premium screen leaves the counter unchanged at 11.
        assertEquals(11, pageViews());
        open(MoreActivity.class);
        // After 11 the next screen starts the count again at 1.
        assertEquals(1, pageViews());

        pay();
        LocalPreferenceManager.getInstance().setPreference("numberOfPageView", 11);
        open(MoreActivity.class);
        // For a paid user the counter is not advanced: it stays at the 11 that was just set.
        assertEquals(11, pageViews());
    }
}
