// Stand-in for Google Mobile Ads' old com.google.android.gms.ads.formats.UnifiedNativeAd (the app only declares a list of it).
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
