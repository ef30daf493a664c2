// Stand-in for Audience Network's com.facebook.ads.NativeAdViewAttributes (colours for rendered native ads).
package com.facebook.ads;

import android.graphics.Color;

public class NativeAdViewAttributes {

    int backgroundColor = Color.WHITE;
    int titleTextColor = Color.BLACK;

    public NativeAdViewAttributes setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
        return this;
    }
}
