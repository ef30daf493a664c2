// Stand-in for RevenueCat's Offerings: nothing is on offer here, so there is no current offering.
package com.revenuecat.purchases;

public class Offerings {

    Offerings() {
    }

    public Offering getCurrent() {
        return null;
    }
}
