// Stand-in for RevenueCat's PurchaseParams: the product to buy and the activity buying it.
package com.revenuecat.purchases;

import android.app.Activity;

import com.revenuecat.purchases.models.StoreProduct;

public class PurchaseParams {

    private PurchaseParams() {
    }

    public static class Builder {

        public Builder(Activity activity, StoreProduct storeProduct) {
        }

        public PurchaseParams build() {
            return new PurchaseParams();
        }
    }
}
