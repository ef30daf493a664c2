package com.galderex.hide.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galderex.hide.R;
import com.galderex.hide.fragments.AudioGalleryFragment;
import com.galderex.hide.fragments.ImageGalleryFragment;
import com.galderex.hide.hideMediaModule.helper.AlbumsModel;
import com.google.android.material.tabs.TabLayout;

/**
 * Media of one messenger (extra "TAG"): its images, the WhatsApp images kept after deletion, and
 * its audio, one tab each. The extra "type" ("Image", "DeletedImage", "Audio") picks the first tab
 * shown; any other value opens the images.
 */
public class GalleryActivity extends BaseActivity {

    private static final int IMAGES = 0;
    private static final int DELETED_IMAGES = 1;
    private static final int AUDIO = 2;

    private ViewPager viewPager;
    private GalleryPagerAdapter pagerAdapter;
    private String tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        setToolbar(this, getString(R.string.gallery), true);

        String type = null;
        if (getIntent().getExtras() != null) {
            tag = getIntent().getExtras().getString("TAG");
            type = getIntent().getExtras().getString("type");
        }

        viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        if ("DeletedImage".equals(type)) {
            viewPager.setCurrentItem(DELETED_IMAGES);
        } else if ("Audio".equals(type)) {
            viewPager.setCurrentItem(AUDIO);
        } else {
            viewPager.setCurrentItem(IMAGES);
        }
    }

    /**
     * The full-screen viewer answers 98 with the album left after a delete; the image tab on
     * screen reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 98) {
            AlbumsModel albumsModel = null;
            if (data != null) {
                albumsModel = (AlbumsModel) data.getSerializableExtra("PASSED_IMG_PATH_LIST");
            }
            // For a page already added, instantiateItem returns the fragment the FragmentManager
            // holds.
            Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (fragment instanceof ImageGalleryFragment) {
                ((ImageGalleryFragment) fragment).fullscreenNotifyAction(albumsModel);
            }
            pagerAdapter.finishUpdate(viewPager);
        }
    }

    /**
     * FragmentPagerAdapter with the default behaviour calls setUserVisibleHint on the pages as
     * they come on and off screen; the deleted-images page relies on it.
     */
    private class GalleryPagerAdapter extends FragmentPagerAdapter {

        GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putString("TAG", tag);
            Fragment fragment;
            switch (position) {
                case DELETED_IMAGES:
                    args.putBoolean("IsForDeletedImage", true);
                    fragment = new ImageGalleryFragment();
                    break;
                case AUDIO:
                    fragment = new AudioGalleryFragment();
                    break;
                default:
                    fragment = new ImageGalleryFragment();
                    break;
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case DELETED_IMAGES:
                    return getString(R.string.deleted_image);
                case AUDIO:
                    return getString(R.string.audio);
                default:
                    return getString(R.string.images);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
