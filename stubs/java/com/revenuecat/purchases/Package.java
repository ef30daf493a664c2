// Stand-in for RevenueCat's Package (an item of an offering); no member is called.
package com.revenuecat.purchases;

public class Package {

    Package() {
    }
}
