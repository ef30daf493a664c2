// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (banner): shows an "Ad" label once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Adds a local label at once, while Google's AdView fetches the ad and reports to its
     * AdListener.
     */
    public void loadAd(AdRequest adRequest) {
        if (getChildCount() == 0) {
            float density = getResources().getDisplayMetrics().density;
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            addView(label, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
        }
    }

    public void destroy() {
        removeAllViews();
    }
}
