// Stand-in for AddApptr's com.intentsoftware.addapptr.BannerPlacementSize.
package com.intentsoftware.addapptr;

public enum BannerPlacementSize {
    Banner320x50
}
