// Stand-in for Audience Network's com.facebook.ads.AdSettings.
package com.facebook.ads;

public class AdSettings {

    public static void clearTestDevices() {
    }
}
