// Stand-in for AddApptr's com.intentsoftware.addapptr.StickyBannerPlacement: its view shows an "Ad" label once loaded.
package com.intentsoftware.addapptr;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class StickyBannerPlacement {

    private final Context context;
    private FrameLayout placementView;

    StickyBannerPlacement(Context context) {
        this.context = context;
    }

    public void startAutoReload() {
        reload();
    }

    public void stopAutoReload() {
    }

    /**
     * This stub requests no ad: it adds one 320x50 dp "Ad" label, only while the view is empty,
     * and always returns true, whereas the SDK loads network banners.
     */
    public boolean reload() {
        getPlacementView();
        if (placementView.getChildCount() == 0) {
            float density = context.getResources().getDisplayMetrics().density;
            TextView label = new TextView(context);
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            placementView.addView(label, new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density)));
        }
        return true;
    }

    public View getPlacementView() {
        if (placementView == null) {
            placementView = new FrameLayout(context);
        }
        return placementView;
    }
}
