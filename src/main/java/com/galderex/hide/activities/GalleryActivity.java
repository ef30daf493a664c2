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

import java.util.ArrayList;
import java.util.List;

/**
 * Media of one messenger (extra "TAG"), one tab each: its images; for WhatsApp the images kept
 * after deletion; for WhatsApp and Telegram the audio. The extra "type" ("Image", "DeletedImage",
 * "Audio") picks the tab shown first; any other value opens the images.
 */
public class GalleryActivity extends BaseActivity {

    private static final int IMAGES = 0;
    private static final int DELETED_IMAGES = 1;
    private static final int AUDIO = 2;

    private ViewPager viewPager;
    private GalleryPagerAdapter pagerAdapter;
    private String tag;
    /**
     * The tabs this messenger has, in order.
     */
    private List<Integer> pages = new ArrayList<>();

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

        pages.add(IMAGES);
        if ("w".equals(tag)) {
            pages.add(DELETED_IMAGES);
        }
        if ("w".equals(tag) || "tel".equals(tag)) {
            pages.add(AUDIO);
        }

        viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        if ("DeletedImage".equals(type) && pages.contains(DELETED_IMAGES)) {
            viewPager.setCurrentItem(pages.indexOf(DELETED_IMAGES));
        } else if ("Audio".equals(type) && pages.contains(AUDIO)) {
            viewPager.setCurrentItem(pages.indexOf(AUDIO));
        } else {
            viewPager.setCurrentItem(pages.indexOf(IMAGES));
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
            switch (pages.get(position)) {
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
            switch (pages.get(position)) {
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
            return pages.size();
        }
    }
}
