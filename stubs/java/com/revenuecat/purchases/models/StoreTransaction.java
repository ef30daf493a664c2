// Stand-in for RevenueCat's StoreTransaction (a completed store purchase); no member is called.
package com.revenuecat.purchases.models;

public class StoreTransaction {

    StoreTransaction() {
    }
}
