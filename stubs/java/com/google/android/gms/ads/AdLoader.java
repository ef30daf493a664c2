// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoader (the app only declares a field of it).
package com.google.android.gms.ads;

public class AdLoader {
}
