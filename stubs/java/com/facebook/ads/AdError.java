// Stand-in for Audience Network's com.facebook.ads.AdError.
package com.facebook.ads;

public class AdError {
}
