// Stand-in for RevenueCat's Offering: a set of packages; the stand-in Offerings never returns one.
package com.revenuecat.purchases;

import java.util.ArrayList;
import java.util.List;

public class Offering {

    Offering() {
    }

    public List<Package> getAvailablePackages() {
        return new ArrayList<>();
    }
}
