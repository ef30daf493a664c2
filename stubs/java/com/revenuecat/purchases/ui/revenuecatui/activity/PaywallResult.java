// Stand-in for RevenueCat's PaywallResult: how the paywall ended; here only Cancelled occurs.
package com.revenuecat.purchases.ui.revenuecatui.activity;

public abstract class PaywallResult {

    PaywallResult() {
    }

    public static final class Cancelled extends PaywallResult {

        public static final Cancelled INSTANCE = new Cancelled();

        private Cancelled() {
        }
    }
}
