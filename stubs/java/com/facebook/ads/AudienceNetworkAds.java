// Stand-in for Audience Network's com.facebook.ads.AudienceNetworkAds (SDK start-up).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
