// Stand-in for AddApptr's com.intentsoftware.addapptr.AdNetwork (network that served an ad).
package com.intentsoftware.addapptr;

public enum AdNetwork {
    ADMOB,
    DFP
}
