// Stand-in for RevenueCat's EntitlementInfos: the active entitlements, none unless a test set Purchases.testEntitlements.
package com.revenuecat.purchases;

import java.util.HashMap;
import java.util.Map;

public class EntitlementInfos {

    EntitlementInfos() {
    }

    public Map<String, EntitlementInfo> getActive() {
        Map<String, EntitlementInfo> active = new HashMap<>();
        for (String id : Purchases.testEntitlements) {
            active.put(id, new EntitlementInfo());
        }
        return active;
    }
}
