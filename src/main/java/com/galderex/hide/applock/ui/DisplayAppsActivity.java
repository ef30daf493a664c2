/*
 * Lists the installed apps in a searchable list and lets the user lock or unlock each one behind a
 * drawn pattern. Lock state is kept as one boolean preference per package name, plus a counter of
 * locked apps. onStart checks overlay permission first: with it, the app list loads on a
 * background task and the adapter is bound; without it, a dialog points to the overlay setting.
 * Tapping a lock icon goes through onLockIcClikHandler, which needs usage access and a saved
 * pattern to lock, and shows a pattern overlay checked against the saved pattern to unlock.
 * toBeLockedApp carries the tapped app through these detours so locking can resume.
 */
package com.galderex.hide.applock.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.patternlockview.PatternLockView;
import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.activities.BaseActivity;
import com.galderex.hide.applock.AnInterface;
import com.galderex.hide.applock.DgBtnListener;
import com.galderex.hide.applock.adapters.AppDisplayAdapter;
import com.galderex.hide.applock.model.PInfo;
import com.galderex.hide.applock.utils.AppLockUtils;
import com.galderex.hide.utils.CommonMethods;
import com.galderex.hide.utils.CustomDialog;
import com.galderex.hide.utils.LocalPreferenceManager;
import com.galderex.hide.utils.Singlton;
import com.galderex.hide.utils.Utilities;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DisplayAppsActivity extends BaseActivity {
    private Menu mMenu;
    private AppDisplayAdapter adapter;
    /**
     * App the user last tapped. It survives the early returns in onLockIcClikHandler, so locking
     * can be retried after usage access is granted or a pattern is created.
     */
    private PInfo toBeLockedApp = null;
    private BottomNavigationView navView;
    /**
     * Window-manager view currently showing a pattern screen, if any; onDestroy removes it.
     */
    private View overLayView;
    private String setPatternMsgTxt;
    private ProgressBar loader;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * Installed apps sorted by label, filled once by FetchAppListAsync and kept across later
     * onStart calls on the same instance.
     */
    private List<PInfo> appList;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Set from the launching intent's "isFromNotification" extra; when true, Back goes to the home
     * screen and finishes instead of the default behaviour.
     */
    private boolean isFromNotification = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_apps);
        try {
            // Any exception while reading the extras leaves the flag false.
            if (getIntent() != null && getIntent().getExtras() != null)
                if (getIntent().getExtras().getBoolean(
                        "isFromNotification", false)) {
                    isFromNotification = true;
                }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onBackPressed() {
        if (isFromNotification) {
            Utilities.goToHome(DisplayAppsActivity.this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * A pattern overlay still showing when the screen goes is taken down with it.
     */
    @Override
    protected void onDestroy() {
        removeOverlayView();
        super.onDestroy();
    }


    /**
     * Removes the overlay from the window manager. An IllegalArgumentException from a view that is
     * not attached is swallowed, so onDestroy still completes.
     */
    private void removeOverlayView() {
        try {
            WindowManager wm = (WindowManager)
                    getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(overLayView);
            // Cleared only after a successful removal.
            overLayView = null;
        } catch (IllegalArgumentException ex) {

        }

    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible, so returning from the overlay or
        // usage-access settings re-checks both permissions.
        super.onStart();
        navView = findViewById(R.id.bottom_navigation);
        initBottomNav(navView);
        Menu menu = navView.getMenu();
        MenuItem menuItem = menu.findItem(R.id.AppLock);
        menuItem.setChecked(true);
        setSupportActionBar(toolbar = findViewById(R.id.toolbar));
        SpyChatApplication.applicationInstance().
                setTrackerScreenName("Hide_Apps", DisplayAppsActivity.this);
        setPatternMsgTxt = getResources().getString(R.string.unlock_pattern);
        // The list is set up only when AppLockUtils reports overlay permission; otherwise the
        // grant dialog is shown instead.
        if (AppLockUtils.isOverlayPermissionEnabled(mContext)) {
            loader = findViewById(R.id.loader);
            loader.setVisibility(View.VISIBLE);
            layoutManager = new LinearLayoutManager(mContext);
            recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(layoutManager);
            // A list already loaded by this instance is rebound rather than fetched again.
            if (appList == null || appList.size() == 0) {
                new FetchAppListAsync().execute();
            } else {
                setAdapter();
            }
            // Resumes an interrupted lock. This covers a user who tapped lock, left to grant usage
            // access and came back with it granted but no pattern yet: pattern creation is offered
            // for the remembered app.
            if (!AppLockUtils.isPatternSaved() && CommonMethods.hasUsagePermission(mContext)
                    && toBeLockedApp != null) {
                addUnlockPattern();

            }
            recyclerView.setVisibility(View.VISIBLE);
            // Hides the notice left by a cancelled grant dialog, now that permission exists.
            if (noOverLayTxt != null) {
                noOverLayTxt.setVisibility(View.GONE);
                noOverLayTxt = null;
            }
        } else {
            showGrantOverlayDg();
        }

    }

    /**
     * Asks for confirmation, then shows the pattern-creation overlay through
     * AppLockUtils.setPatternLock. Once a pattern is created, the remembered app, if still set,
     * goes back through onLockIcClikHandler with a null holder. That asks to confirm the lock and
     * then refreshes the list through setAdapter.
     */
    private void addUnlockPattern() {
        final String confMsg = mContext.getResources().getString(R.string.confirmSetPattern);
        CommonMethods.confirmDg(mContext, mContext.getResources().getString(R.string.confirmLockTitle)
                , confMsg, "", R.drawable.confirm, new DgBtnListener() {
                    @Override
                    public void onPositiveBtnClick() {
                        overLayView = AppLockUtils.setPatternLock(DisplayAppsActivity.this,
                                setPatternMsgTxt, new OnPatternCreated() {
                                    @Override
                                    public void onPatternCreated() {
                                        if (toBeLockedApp != null) {
                                            onLockIcClikHandler(toBeLockedApp, null);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onNegativeBtnClick() {

                    }
                });
    }


    /**
     * Notice shown when the overlay grant dialog is cancelled; non-null only while shown, and
     * hidden again by onStart once permission is granted.
     */
    TextView noOverLayTxt;

    /**
     * Enable opens the overlay setting. Cancel hides the list and loader and shows a tappable
     * notice that also opens the setting, so the user can grant it later.
     */
    private void showGrantOverlayDg() {

        String msg = getResources().getString(R.string.msg_overlay_perm_dg);
        String btnTxt = getResources().getString(R.string.enable);
        CustomDialog cstDg = new CustomDialog(this);
        final AlertDialog alertDialog = cstDg.create();
        cstDg.setMessage(msg);
        cstDg.setPositiveBtn(btnTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppLockUtils.openOverlaySetting(mContext);
                alertDialog.dismiss();
            }
        });
        cstDg.setNegativeBtn(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                noOverLayTxt = findViewById(R.id.noOverLayTxt);
                noOverLayTxt.setVisibility(View.VISIBLE);
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.INVISIBLE);
                }
                noOverLayTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLockUtils.openOverlaySetting(mContext);
                    }
                });
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Always returns false, so manipulateFingerAuthOtptionStatus hides the fingerprint menu item.
     */
    private boolean isFingerPrintAvilable() {
        return false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_display_apps_activity, menu);
        // Kept for the two helpers below, which look up items in it and so rely on this method
        // having run first.
        mMenu = menu;
        manipulateFingerAuthOtptionStatus();
        makeEditPatternVisibleIfPatternSaved();
        return true;
    }

    public void makeEditPatternVisibleIfPatternSaved() {
        MenuItem item = mMenu.findItem(R.id.patternSetting);
        // The edit-pattern item is shown only when the saved pattern has at least one character.
        if (AppLockUtils.getSavedPattern().length() == 0) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
    }

    private void manipulateFingerAuthOtptionStatus() {
        MenuItem item = mMenu.findItem(R.id.enableDisableFingerAuth);
        if (!isFingerPrintAvilable()) {
            item.setVisible(false);
        } else {
            item.setChecked(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.patternSetting) {
            startActivity(new Intent(mContext, PatternLockActivity.class));
        } else if (item.getItemId() == R.id.enableDisableFingerAuth) {
            onEnableFingerAuthClick();
        } else if (item.getItemId() == R.id.searchIc) {
            // The query listener is attached when the search item is selected; a
            // NullPointerException from a missing action view is ignored.
            final SearchView searchView = (SearchView) item.getActionView();
            try {
                searchView.setOnQueryTextListener(
                        new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                // Returning false on submit leaves the SearchView to its default
                                // action.
                                return false;
                            }

                            @Override
                            public boolean onQueryTextChange(String query) {
                                // The list is filled in the background before the adapter
                                // exists, so the adapter is what tells the list is shown.
                                if (adapter != null) {
                                    adapter.getFilter().filter(query);
                                }
                                return false;
                            }
                        });
            } catch (NullPointerException nex) {

            }
        } else if (item.getItemId() == R.id.help) {
            String msg = getResources().getString(R.string.help_dg_msg);
            CustomDialog dialog = new CustomDialog(this);
            dialog.setMessage(msg);
            dialog.setDialogIcon(R.drawable.fawq);
            final AlertDialog alertDialog = dialog.create();
            // The positive button opens the help page in a Custom Tab tinted with the primary
            // colour, then dismisses the dialog.
            dialog.setPositiveBtn(getResources().getString(R.string.faqs),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(DisplayAppsActivity.this.getResources().getColor
                                    (R.color.colorPrimary));
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(DisplayAppsActivity.this,
                                    Uri.parse("https://faq-site.example/index.html#FAQ"));
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.show();

        }

        // Every item is also passed to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void onEnableFingerAuthClick() {

    }

    /**
     * Hides the loader, then creates the adapter on the first call and only refreshes it
     * afterwards. It returns early when onStart has not built the layout manager, which happens
     * when overlay permission was missing.
     */
    private void setAdapter() {
        loader.setVisibility(View.GONE);
        if (layoutManager == null) {
            return;
        }
        if (adapter == null) {
            // The lock callback stores the tapped app before handling it, so a detour to usage
            // access or pattern setup can resume the same app.
            adapter = new AppDisplayAdapter(appList, mContext, new AppDisplayAdapter.AdapterCallBack() {
                @Override
                public void onLockClicked(PInfo appModel, AppDisplayAdapter.MyViewHolder holder) {
                    toBeLockedApp = appModel;
                    onLockIcClikHandler(appModel, holder);
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Locks or unlocks the given app; asks for a pattern first if none is saved.
     *
     * @param appModel
     * @param holder
     */
    private void onLockIcClikHandler(final PInfo appModel, final AppDisplayAdapter.MyViewHolder holder) {
        // Read once before any dialog; lock and unlock write back this value plus or minus one,
        // e.g. a stored 2 becomes 3 after a lock or 1 after an unlock.
        final int lockedAppsCounter = LocalPreferenceManager.getInstance().
                getIntPreference("KEY_LOCKED_APPS_COUNTER", 0);
        // A true preference under the package name means the app is currently locked.
        if (LocalPreferenceManager.getInstance().getBooleanPreference(appModel.getPname(), false)) {

            // Unlocking needs the row's holder to update its icon. A call with no holder, as from
            // pattern creation, returns here before toBeLockedApp is cleared.
            if (holder == null) {
                return;
            }
            // unlock
            String msg = getResources().getString(R.string.enter_pattern);
            overLayView = AppLockUtils.showPatternView(mContext, false, msg, new AnInterface() {
                @Override
                public void onPatternComplete(final View patternView, String input) {
                    // On a match the overlay logs, shows the open icon, deletes the package key,
                    // decrements the counter without going below zero and removes itself. On a
                    // mismatch it clears the drawing and shows a toast, staying up for another
                    // try.
                    if (AppLockUtils.getSavedPattern().equals(input)) {
                        logGa(appModel, "UnLocked");
                        holder.iclock.setImageResource(R.drawable.ic_lock_open);
                        LocalPreferenceManager.getInstance().removeKey(appModel.getPname());
                        if (lockedAppsCounter > 0) {
                            LocalPreferenceManager.getInstance().setPreference("KEY_LOCKED_APPS_COUNTER",
                                    lockedAppsCounter - 1);
                        }

                        WindowManager wm = (WindowManager)
                                getSystemService(Context.WINDOW_SERVICE);
                        wm.removeView(patternView);
                    } else {
                        ((PatternLockView) patternView.findViewById(R.id.pattern_lock_view)).clearPattern();
                        Toast.makeText(mContext, getResources().getString(R.string.wrong_pattern),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onClick(PatternLockView patternView, Button button, View view, String input) {

                }
            });


        } else {
            // lock
            if (!CommonMethods.hasUsagePermission(mContext)) {
                requestUsagePerm();
                return;
            }
            if (!AppLockUtils.isPatternSaved()) {
                addUnlockPattern();
                return;
            }
            String msg = mContext.getResources().getString(R.string.confirmLockMsg);
            // Replaces every "%s" in the message with a line break and the app name.
            String lockMsg = msg.replace("%s", "\n" + appModel.getAppname());
            CommonMethods.confirmDg(mContext, mContext.getResources().getString(R.string.confirmLockTitle)
                    , lockMsg, "", new DgBtnListener() {
                        @Override
                        public void onPositiveBtnClick() {
                            logGa(appModel, "Locked");
                            appModel.setLocked(true);
                            if (holder != null) {
                                holder.iclock.setImageResource(R.drawable.ic_lock_black);
                            } else {
                                setAdapter();
                            }
                            LocalPreferenceManager.getInstance().setPreference(appModel.getPname(), true);
                            LocalPreferenceManager.getInstance().setPreference("KEY_LOCKED_APPS_COUNTER",
                                    lockedAppsCounter + 1);
                            Singlton.getInstance().startNotificationService(SpyChatApplication.applicationInstance());
                        }

                        @Override
                        public void onNegativeBtnClick() {

                        }
                    });
        }
        // Reached after the unlock overlay is shown or the lock confirmation is opened, before the
        // user has answered either.
        toBeLockedApp = null;
    }

    private void logGa(PInfo appModel, String action) {
        // The event name joins the action and the app label, e.g. "Hide_LockScreen_Locked_"
        // followed by the label.
        Utilities.logEvent("Hide_LockScreen_" + action + "_" + appModel.getAppname(), "--");
    }

    /**
     * Callback given to AppLockUtils.setPatternLock, fired once the user has created a new
     * pattern.
     */
    public interface OnPatternCreated {
        void onPatternCreated();
    }


    /**
     * Offers to open the usage-access settings screen; any exception while starting it is ignored.
     */
    private void requestUsagePerm() {
        CommonMethods.confirmDg(mContext, "", mContext.getResources().getString(R.string.usagePermMsg),
                mContext.getResources().getString(R.string.enable), new DgBtnListener() {
                    @Override
                    public void onPositiveBtnClick() {
                        try {
                            Intent usagePermScr = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            startActivity(usagePermScr);
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void onNegativeBtnClick() {

                    }
                });
    }

    private ArrayList<PInfo> getPackages() {
        // Each PInfo gets prettyPrint before the list is returned.
        ArrayList<PInfo> apps = getInstalledApps(false); /* false = no system packages */
        final int max = apps.size();
        for (int i = 0; i < max; i++) {
            apps.get(i).prettyPrint();
        }
        return apps;
    }

    private ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
        ArrayList<PInfo> res = new ArrayList<PInfo>();
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            // A system package is skipped only when it also has no versionName, so system apps
            // that carry a version name stay in the list.
            if (isSystemPackage(p) && !getSysPackages && p.versionName == null) {
                continue;
            }
            // Packages whose label equals their package name are left out.
            if (p.packageName.equals(p.applicationInfo.loadLabel(getPackageManager()).toString())) {
                continue;
            }
            PInfo newInfo = new PInfo();
            newInfo.setAppname(p.applicationInfo.loadLabel(getPackageManager()).toString());
            newInfo.setPname(p.packageName);
            newInfo.setVersionName(p.versionName);
            newInfo.setVersionCode(p.versionCode);
            // Labels and icons are loaded here, on FetchAppListAsync's background thread.
            newInfo.setIcon(p.applicationInfo.loadIcon(getPackageManager()));
            res.add(newInfo);
        }
        return res;
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Loads and sorts the app list off the main thread, then binds it on the main thread. An empty
     * result skips setAdapter and leaves the loader showing.
     */
    class FetchAppListAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            if (appList == null ||
                    appList.size() == 0) {
                appList = getPackages();

                // Case-insensitive by label, so "camera" sorts before "Maps".
                Collections.sort(appList, new Comparator<PInfo>() {
                    @Override
                    public int compare(PInfo a, PInfo b) {
                        return a.getAppname().compareToIgnoreCase(b.getAppname());
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (appList != null && appList.size() > 0) {
                setAdapter();
            }
        }
    }
}
