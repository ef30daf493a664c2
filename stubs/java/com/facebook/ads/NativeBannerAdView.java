// Stand-in for Audience Network's com.facebook.ads.NativeBannerAdView: renders a native banner as a plain text block.
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class NativeBannerAdView {

    public enum Type {
        HEIGHT_100
    }

    /**
     * Gives one TextView, while Audience Network renders a full template with an icon and a
     * call-to-action button.
     */
    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type, NativeAdViewAttributes attributes) {
        TextView view = new TextView(context);
        view.setText("Ad - " + nativeBannerAd.getAdvertiserName() + "\n" + nativeBannerAd.getAdBodyText());
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(attributes.backgroundColor);
        view.setTextColor(attributes.titleTextColor);
        view.setMinHeight((int) (100 * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
