// Stand-in for Audience Network's com.facebook.ads.Ad (any loaded ad).
package com.facebook.ads;

public interface Ad {
}
