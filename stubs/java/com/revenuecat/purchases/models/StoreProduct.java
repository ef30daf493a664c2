// Stand-in for RevenueCat's StoreProduct: a product of the store; none is ever returned here.
package com.revenuecat.purchases.models;

public interface StoreProduct {
    String getId();
}
