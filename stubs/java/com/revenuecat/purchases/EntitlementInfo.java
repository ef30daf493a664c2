// Stand-in for RevenueCat's EntitlementInfo: the value type of EntitlementInfos.getActive(); no member is called.
package com.revenuecat.purchases;

public class EntitlementInfo {

    EntitlementInfo() {
    }
}
