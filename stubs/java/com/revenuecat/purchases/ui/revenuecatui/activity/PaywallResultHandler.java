// Stand-in for RevenueCat's PaywallResultHandler: receives the paywall's result.
package com.revenuecat.purchases.ui.revenuecatui.activity;

public interface PaywallResultHandler {
    void onActivityResult(PaywallResult result);
}
