/*
 * Shows a scrollable list of other apps under the bottom navigation bar, with ad entries mixed in.
 * onCreate copies the apps from the shared Singlton store into this activity's own list, tops that
 * list up to four ad placeholders, then gives it to MoreAdapter. The adapter calls back
 * onListClick when a row is tapped, and the tap opens the entry's URL.
 */
package com.galderex.hide.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.adapters.MoreAdapter;
import com.galderex.hide.models.MoreApssObject;
import com.galderex.hide.utils.Singlton;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseActivity {

    private BottomNavigationView navView;
    private RecyclerView recyclerView;
    private MoreAdapter moreAppsAdapter;
    private DividerItemDecoration mDividerItemDecoration;
    /**
     * Holds the copied apps plus any appended ad placeholders; the adapter is given this same list
     * instance.
     */
    private List<MoreApssObject> moreApps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        navView = findViewById(R.id.bottom_navigation);
        initBottomNav(navView);
        setTitle(R.string.button_more);

        recyclerView = findViewById(R.id.recycler_view);

        // addAll copies the elements into this activity's ArrayList, so the padding added next
        // goes into this list and not the shared one.
        moreApps.addAll(Singlton.getInstance().getMoreApps());

        // Must run before the adapter is built so the placeholders are present from the first
        // layout.
        updateMoreAppsArray();

        moreAppsAdapter = new MoreAdapter(moreApps);
        // Gives the adapter a way to route row taps back to onListClick.
        moreAppsAdapter.setMoreActivity(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(moreAppsAdapter);

        // Offsets are in pixels: 50 on the left, right and bottom of every row, and 50 on top of
        // the first row only.
        recyclerView.addItemDecoration(new SpacesItemDecoration(50));
    }

    // Pads the list with ad placeholders until it holds at least four of them
    private void updateMoreAppsArray() {
        // Counts the ad entries already present, so padding only makes up the shortfall.
        int adCount = 0;
        for (MoreApssObject obj : moreApps) {
            if (obj.isAdObject()) {
                adCount++;
            }
        }

        // Example: with one ad entry already present, index runs 1, 2, 3 and three placeholders
        // are appended at the end; with four or more, nothing is added.
        for (int index = adCount; index < 4; index++) {
            MoreApssObject nativeAdObject = new MoreApssObject();
            nativeAdObject.setAdObject(true);
            moreApps.add(nativeAdObject);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        /**
         * For space 50 the first row gets 50 on all four sides, and each later row gets a top of
         * 0. The gap between rows is therefore one bottom offset.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            } else {
                outRect.top = 0;
            }
        }
    }

    public void onListClick(int position, MoreApssObject obj) {
        // If no installed app handles the item's URL, the catch opens the store details page built
        // from the item's app id instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(obj.getUrl())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + obj.getAppId())));
        }
    }
}
