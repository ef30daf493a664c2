/*
 * Hosts the hidden-media screen, with a bottom navigation bar, a toolbar and two tabs (photos and
 * videos) in a pager. Storage permission gates setup. Setup runs from onCreate, from a permission
 * result, or from tapping the first-run tutorial image. It builds the tab adapter, binds the tabs
 * and creates the hidden root folder. Activity results, menu selections and back presses are
 * passed to the tab fragments that the adapter caches, and all of that is skipped while no adapter
 * exists.
 */
package com.galderex.hide.hideMediaModule.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galderex.hide.R;
import com.galderex.hide.activities.BaseActivity;
import com.galderex.hide.hideMediaModule.ui.fragments.HideGalleryImageFragment;
import com.galderex.hide.hideMediaModule.ui.fragments.HideGalleryVideoFragment;
import com.galderex.hide.utils.Constants;
import com.galderex.hide.utils.LocalPreferenceManager;
import com.galderex.hide.utils.Utilities;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

/**
 * Hosts the Photos and Videos tabs. The pager gets an adapter only once storage permission is
 * granted.
 */
public class HideMediaActivity extends BaseActivity {

    /**
     * Log tag for the directory-creation message.
     */
    private String TAG = "DEBUG_HIDE_MEDIA";
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private TabLayout mTabLayout;
    private BottomNavigationView navView;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private Toolbar toolbar;

    Context context;
    ImageView tuitorialImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_media);
        navView = findViewById(R.id.bottom_navigation);

        mTabLayout = findViewById(R.id.tabs);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Safe to call because setSupportActionBar has just installed the toolbar as the action
        // bar.
        getSupportActionBar().setTitle("Hide Media");
        toolbar.setTitleTextColor(Color.WHITE);
        context = this;
        initBottomNav(navView);

        mViewPager = findViewById(R.id.pager);
        mViewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });


        // Permission is checked here. When it is granted, setup runs at the end of onCreate;
        // otherwise when it is granted at the prompt.
        boolean permission = Utilities.isStoragePermissionGranted(this);
        // The preference defaults to true, so the tutorial image shows until a tap finds
        // permission granted. That tap runs setup, hides the image and stores false. A tap without
        // permission only prompts again.
        if (LocalPreferenceManager.getInstance().getBooleanPreference("HiddenMediaFirstTime", true)) {
            tuitorialImg = findViewById(R.id.tuitorialImg);
            tuitorialImg.setVisibility(View.VISIBLE);
            tuitorialImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    boolean permissionGranted = Utilities.isStoragePermissionGranted(HideMediaActivity.this);
                    if (permissionGranted) {
                        setup();
                        tuitorialImg.setVisibility(View.GONE);
                        LocalPreferenceManager.getInstance().setPreference("HiddenMediaFirstTime", false);
                    } else {
                        requestPermission();
                    }
                }
            });
        }


        // Without permission mPagerAdapter stays null until it is granted, so the result, menu and
        // back handlers below skip their tab logic.
        if (!permission) {
            requestPermission();
        } else {
            setup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores the request code; setup runs whenever the permission check now passes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission granted at the prompt: setup runs now, as it would have in onCreate.
        if (Utilities.isStoragePermissionGranted(this)) {
            setup();
        }
    }

    /**
     * Delegates the permission prompt to the shared utility.
     */
    private void requestPermission() {
        Utilities.storagePermmissionChecker(HideMediaActivity.this);
    }

    /**
     * Each call builds a fresh adapter and binds it, replacing any earlier one on the pager.
     */
    private void setup() {

        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        Log.d("MPAGERADAPTER", mPagerAdapter.getCount() + "");
        mViewPager.setAdapter(mPagerAdapter);
        // Binding the tabs to the pager gives them their labels from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        initAppDirectory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This adapter's getItem never returns null; calling it creates and caches the tab
        // fragment if it was not made yet.
        if (mPagerAdapter != null && mPagerAdapter.getItem(0) != null) {
            HideGalleryImageFragment imageFragment = (HideGalleryImageFragment) mPagerAdapter.getItem(0);
            if (imageFragment.getMediaType().equals("Images")) {
                // REQ_CODE_PASS_MODEL is shared by both tabs. When tab 0 reports "Images", it
                // takes that code and returns, so the video tab below only gets the fetch-video
                // code.
                if (requestCode == HideGalleryImageFragment.FETCH_IMAGE_REQUEST_CODE || requestCode == HideGalleryImageFragment.REQ_CODE_PASS_MODEL) {

                    imageFragment.onActivityResult(requestCode, resultCode, data);
                    return;
                }
            }

        }


        if (mPagerAdapter != null && mPagerAdapter.getItem(1) != null) {
            // The cast works because HideGalleryVideoFragment is a HideGalleryImageFragment;
            // getItem already stores it in a variable of that type.
            HideGalleryImageFragment imageFragment = (HideGalleryImageFragment) mPagerAdapter.getItem(1);
            if (imageFragment.getMediaType().equals("Videos")) {
                if (requestCode == HideGalleryImageFragment.FETCH_VIDEO_REQUEST_CODE || requestCode == HideGalleryImageFragment.REQ_CODE_PASS_MODEL) {
                    imageFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }


    }

    /**
     * Marks this screen's item in the bottom navigation each time the activity becomes visible.
     */
    @Override
    protected void onStart() {

        MenuItem item = navView.getMenu().findItem(R.id.hideMedia);
        item.setChecked(true);
        super.onStart();
    }

    /**
     * Lets the visible tab's fragment handle the menu item. With no adapter yet, the item is
     * reported as handled and nothing happens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mPagerAdapter != null && mViewPager != null) {
            int mCurrentPos = mViewPager.getCurrentItem();
            if (mPagerAdapter.getItem(mCurrentPos) != null) {
                return mPagerAdapter.getItem(mCurrentPos).onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leave the screen only when neither tab handles the back press itself
        boolean canGoBack = true;

        // Both tabs are asked even when the first one has already refused, and either refusal
        // keeps the screen open.
        if (mPagerAdapter != null && mPagerAdapter.getItem(0) != null) {
            HideGalleryImageFragment imageFragment = (HideGalleryImageFragment) mPagerAdapter.getItem(0);
            if (!imageFragment.canGoBack()) {
                canGoBack = false;
            }
        }

        if (mPagerAdapter != null && mPagerAdapter.getItem(1) != null) {
            HideGalleryImageFragment imageFragment = (HideGalleryImageFragment) mPagerAdapter.getItem(1);
            if (!imageFragment.canGoBack()) {
                canGoBack = false;
            }
        }


        if (canGoBack)
            super.onBackPressed();
    }

    /**
     * Caches one fragment per tab. Position 0 gives the image fragment and every other position
     * gives the video fragment. Each call to getItem hands over the current context and toolbar
     * again.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        private HideGalleryImageFragment imageFragment;
        private HideGalleryVideoFragment videoFragment;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            HideGalleryImageFragment fragment;

            if (position == 0) {
                if (imageFragment == null) {
                    imageFragment = new HideGalleryImageFragment();
                }

                fragment = imageFragment;
            } else {

                if (videoFragment == null) {
                    videoFragment = new HideGalleryVideoFragment();
                }

                fragment = videoFragment;
            }

            fragment.setCtx(HideMediaActivity.this);
            fragment.setToolbar(toolbar);
            return fragment;
        }


        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
            // After a recreation the pager shows the fragments it restored, which getItem never
            // made: those become the cached tabs, so the activity reaches the ones shown.
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                // The video check must come first: a video fragment also passes the image check,
                // so in the other order both tabs would land in imageFragment.
                if (restored instanceof HideGalleryVideoFragment) {
                    videoFragment = (HideGalleryVideoFragment) restored;
                    videoFragment.setToolbar(toolbar);
                } else if (restored instanceof HideGalleryImageFragment) {
                    imageFragment = (HideGalleryImageFragment) restored;
                    imageFragment.setToolbar(toolbar);
                }
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getResources().getString(R.string.photos);
            }

            return getResources().getString(R.string.videos);
        }


        @Override
        public int getCount() {
            // Fixed at two tabs, so positions are only 0 and 1.
            return 2;
        }
    }


    private void openHiddenGalley(String mediaKey) {
        Intent intent = new Intent(context, HidenGalleryActivity.class);
        intent.putExtra("mediakey", mediaKey);
        startActivity(intent);
    }


    /**
     * Asks only for write access, with request code 101, and does nothing when storage access is
     * already granted.
     */
    private void requiredPermission() {
        if (!Utilities.isStoragePermissionGranted(context)) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        }
    }

    /**
     * mkdirs also creates any missing parent folders. Success is only logged, and a failure is
     * silent.
     */
    private void initAppDirectory() {
        requiredPermission();
        File directory = new File(Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER);
        if (!directory.exists()) {
            if (directory.mkdirs()) {
                Log.d(TAG, "ROOT DIRECTORY CREATED");
            }
        }
    }

}
