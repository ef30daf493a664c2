// Stand-in for AddApptr's com.intentsoftware.addapptr.BannerPlacementLayout (the app only declares a list of it).
package com.intentsoftware.addapptr;

public class BannerPlacementLayout {
}
