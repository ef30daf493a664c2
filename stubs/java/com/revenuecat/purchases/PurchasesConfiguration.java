// Stand-in for RevenueCat's PurchasesConfiguration: the app and API key Purchases is configured with.
package com.revenuecat.purchases;

import android.content.Context;

public class PurchasesConfiguration {

    private PurchasesConfiguration() {
    }

    public static class Builder {

        public Builder(Context context, String apiKey) {
        }

        public PurchasesConfiguration build() {
            return new PurchasesConfiguration();
        }
    }
}
