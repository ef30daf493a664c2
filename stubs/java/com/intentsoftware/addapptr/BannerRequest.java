// Stand-in for AddApptr's com.intentsoftware.addapptr.BannerRequest (the app only declares a field of it).
package com.intentsoftware.addapptr;

public class BannerRequest {
}
