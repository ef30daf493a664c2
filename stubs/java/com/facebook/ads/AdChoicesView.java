// Stand-in for Audience Network's com.facebook.ads.AdChoicesView (5.x): a small "Ad" label.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
        setText("Ad");
    }
}
