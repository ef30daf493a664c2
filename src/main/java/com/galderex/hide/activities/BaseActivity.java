/*
 * Base class for the app's screens. On creation it applies the saved theme and, for users who have
 * not bought ad removal, counts page views to decide when to try an interstitial. onResume and
 * onPause pass lifecycle events to the ad SDKs, and onResume refreshes the banner in mAdView when
 * a subclass has assigned it. Subclasses call setToolbar and initBottomNav after inflating their
 * layout. The bottom bar's navigation listener is installed only on the four top-level screens,
 * which also drop the transition animation on pause. It also provides a connectivity check, a
 * contact-permission request and a crash-feedback dialog that writes flags to shared preferences.
 */
package com.galderex.hide.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.applock.ui.DisplayAppsActivity;
import com.galderex.hide.hideMediaModule.ui.HideMediaActivity;
import com.galderex.hide.hideMediaModule.v2.HideMediaActivityV2;
import com.galderex.hide.newBilling.NewBillingSingleton;
import com.galderex.hide.theme.ThemePreference;
import com.galderex.hide.utils.AdMob;
import com.galderex.hide.utils.LocalPreferenceManager;
import com.galderex.hide.utils.Utilities;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.intentsoftware.addapptr.AATKit;
import com.ironsource.mediationsdk.IronSource;

public class BaseActivity extends AppCompatActivity {
    /**
     * Opened in multi-process mode under a fixed name. The editor is used only by the
     * crash-feedback dialog.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editor;
    protected Context mContext;
    /**
     * Left null unless a subclass assigns a banner container. The null checks in onResume and
     * loadBannerAds then do nothing.
     */
    protected RelativeLayout mAdView;
    protected boolean isRecreated = false;
    protected boolean shouldExit = false;
    /**
     * This flag is read in onCreate. A subclass that wants to skip the interstitial logic must
     * clear it before super.onCreate runs, for example in a field initializer.
     */
    protected boolean canShowAdOnResume = true;
    private AdRequest mAdRequest;
    BottomNavigationView bottomNavigationView;
    protected MenuItem proMenuItem;
    BroadcastReceiver themeReceiver;
    /**
     * Request code passed with every launch from the bottom navigation bar.
     */
    public static final int REQ_CLOSE_ACTIVITIES_WITH_NAV_VIEW = 905;


    /**
     * Holds 1, the same value as the literal that onRequestPermissionsResult also checks.
     */
    int PERMISSIONS_REQUEST_READ_CONTACTS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = getSharedPreferences("com.spychat.android", Context.MODE_MULTI_PROCESS);
        editor = mSharedPreferences.edit();

        LocalPreferenceManager.getInstance().initialise(this);

        mContext = this;
        // Passing true forces this style over the manifest theme. It has to run before the
        // subclass calls setContentView so that its views inflate with the style.
        getTheme().applyStyle(ThemePreference.getTheme(), true);

        // Note: ads are displayed only if not premium users!
        if (!NewBillingSingleton.getInstance(this).isAdsPurchased() && canShowAdOnResume) {
            int numberOfPageView = LocalPreferenceManager.getInstance().getIntPreference("numberOfPageView", 0);
            // Worked count: starting from 0, each creation adds 1 while the stored value is at
            // most 10, so after 11 creations it reads 11. On the 12th creation 11 > 10, so an
            // interstitial is tried. If it shows, the count resets to 1; if not, the count stays
            // at 11 and the next creation tries again.
            if (numberOfPageView > 10) {
                /* should show the ad */
                boolean isAdShown = AdMob.get().showInterstitialAd(null,
                        this, false, false, false);
                if (isAdShown) {
                    LocalPreferenceManager.getInstance().setPreference("numberOfPageView", 1);
                }
            } else {
                numberOfPageView += 1;
                LocalPreferenceManager.getInstance().setPreference("numberOfPageView", numberOfPageView);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        try {
            // Exceptions from the AATKit and IronSource lifecycle calls are ignored, so the rest
            // of onPause still runs.
            AATKit.onActivityPause(this);
        } catch (Exception e){}
        super.onPause();
        try {
            IronSource.onPause(this);
        } catch (Exception e){}

        // Setting both animations to 0 after pause removes the transition when moving between the
        // bottom-bar screens.
        if (shouldShowBottomNavView(this)) {
            overridePendingTransition(0, 0);
        }
    }

    private boolean shouldShowBottomNavView(BaseActivity activity) {
        // Uses instanceof, so subclasses of these four screens also count. A new top-level screen
        // must be added here to get the nav listener and the animation-free switch.
        return (activity instanceof MessagesActivity) || (activity instanceof HideMediaActivity)
                || (activity instanceof DisplayAppsActivity) || (activity instanceof MoreActivity);
      }

    protected void setToolbar(Activity a, String title, boolean isLeft) {
        // Call after setContentView, because the toolbar is looked up by R.id.toolbar. If it is
        // missing, setSupportActionBar gets null and getSupportActionBar() returns null.
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(isLeft);
    }

    protected void initBottomNav(BottomNavigationView bottomNavigationView) {
        // center-align the titles of the bottom navigation items
        this.bottomNavigationView = bottomNavigationView;
        // The menu must contain all five ids used below. Otherwise findItem returns null and
        // getTitle throws.
        Menu menu = bottomNavigationView.getMenu();
        MenuItem findItem = menu.findItem(R.id.msg);
        SpannableString spanString = new SpannableString(findItem.getTitle());
        // The span covers the whole title with flags 0. The same step repeats for each of the five
        // items.
        spanString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                0, spanString.length(), 0);
        findItem.setTitle(spanString);

        findItem = menu.findItem(R.id.hideMedia);
        spanString = new SpannableString(findItem.getTitle());
        spanString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                0, spanString.length(), 0);
        findItem.setTitle(spanString);

        findItem = menu.findItem(R.id.AppLock);
        spanString = new SpannableString(findItem.getTitle());
        spanString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                0, spanString.length(), 0);
        findItem.setTitle(spanString);

        findItem = menu.findItem(R.id.whatsOpen);
        spanString = new SpannableString(findItem.getTitle());
        spanString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                0, spanString.length(), 0);
        findItem.setTitle(spanString);

        findItem = menu.findItem(R.id.goPremium);
        spanString = new SpannableString(findItem.getTitle());
        spanString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                0, spanString.length(), 0);
        findItem.setTitle(spanString);

        // At this point findItem holds the goPremium item. It is hidden for users who bought ad
        // removal and kept in proMenuItem for subclasses.
        if (NewBillingSingleton.getInstance(this).isAdsPurchased()) {
            findItem.setVisible(false);
        }
        proMenuItem = findItem;

        // The item is forced visible only when Utilities.hasWhatsappInstalled reports false.
        // Otherwise it keeps the visibility set in the menu resource.
        if (!Utilities.hasWhatsappInstalled(SpyChatApplication.applicationInstance()))
            this.bottomNavigationView.getMenu().findItem(R.id.whatsOpen).setVisible(true);

        if (shouldShowBottomNavView(this)) {
            if (this.bottomNavigationView != null) {
                this.bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        Intent intent = null;
                        if (item.getItemId() == R.id.msg) {
                            intent = new Intent(mContext, MessagesActivity.class);
                        } else if (item.getItemId() == R.id.hideMedia) {
                            intent = new Intent(mContext, HideMediaActivityV2.class);
                        } else if (item.getItemId() == R.id.goPremium) {
                            intent = new Intent(mContext, GoPremiumActivity.class);
                        } else if (item.getItemId() == R.id.AppLock) {
                            intent = new Intent(mContext, DisplayAppsActivity.class);
                        } else if (item.getItemId() == R.id.whatsOpen) {
                            intent = new Intent(mContext, OpenWhatsapp.class);
                        }
                        // REORDER_TO_FRONT brings an existing instance of the target screen
                        // forward instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivityForResult(intent, REQ_CLOSE_ACTIVITIES_WITH_NAV_VIEW);
                        // Returning false leaves the bar's highlighted item unchanged, because the
                        // switch happens by starting another activity.
                        return false;
                    }
                });
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            IronSource.onResume(this);
        }
        catch (Exception e){

        }
        try {
            AATKit.onActivityResume(this);
        } catch (Exception e){}
        // Banner visibility depends on the areNewAdsPurchased preference, not on the billing check
        // that onCreate uses for interstitials.
        if (mAdView != null) {
            if (!LocalPreferenceManager.getInstance().getBooleanPreference("areNewAdsPurchased", false)) {
                ((SpyChatApplication) getApplication()).loadAd(mAdView);
                mAdView.setVisibility(View.VISIBLE);
            } else mAdView.setVisibility(View.GONE);
        }

    }

    private void callExceptionDialog() {
        try {
            // The dialog is not cancelable, so the user has to press one of the buttons. Both
            // buttons clear exceptionThrown and set exceptionMessageShown.
            androidx.appcompat.app.AlertDialog.Builder builder =
                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setCancelable(false);
            builder.setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setTitle("Oops! Seems like the App crashed.")
                    .setMessage("Can we request you to chat with us and provide more details.")
                    .setPositiveButton("Skip", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            editor.putBoolean("exceptionThrown", false);
                            editor.putBoolean("exceptionMessageShown", true);
                            editor.apply();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Chat with us", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://m.me/exampleSupportPage"));
                            startActivity(intent);
                            dialog.dismiss();
                            editor.putBoolean("exceptionThrown", false);
                            editor.putBoolean("exceptionMessageShown", true);
                            editor.apply();
                        }
                    });
            androidx.appcompat.app.AlertDialog dialog = builder.create();

            // The dialog is shown only while the activity is alive, because showing it on a
            // finishing or destroyed activity fails. Any exception from building or showing it is
            // ignored.
            if (!isDestroyed() && !isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network, so that case counts as
        // offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Same banner logic as onResume, for subclasses that need to load a banner at other times.
     */
    protected void loadBannerAds() {
        if (mAdView != null) {
            if (!LocalPreferenceManager.getInstance().getBooleanPreference("areNewAdsPurchased", false)) {
                ((SpyChatApplication) getApplication()).loadAd(mAdView);
                mAdView.setVisibility(View.VISIBLE);
            } else mAdView.setVisibility(View.GONE);
        }
    }

    public void uploadContacts() {
    }

    private void doMenuWork() {
    }

    public void showContactPermissionAlert() {
        // Uses the framework's requestPermissions, available from API 23. The result comes back in
        // onRequestPermissionsResult with request code 1.
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                PERMISSIONS_REQUEST_READ_CONTACTS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }


        if (requestCode == 1 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's Up arrow behaves like Back. Returning true marks the navigation as
        // handled.
        super.onBackPressed();
        return true;
    }
}
