// Stand-in for RevenueCat's CustomerInfo: a customer with no purchases; entitlements are those tests put in Purchases.testEntitlements.
package com.revenuecat.purchases;

import com.revenuecat.purchases.models.Transaction;

import java.util.ArrayList;
import java.util.List;

public class CustomerInfo {

    CustomerInfo() {
    }

    public EntitlementInfos getEntitlements() {
        return new EntitlementInfos();
    }

    public List<Transaction> getNonSubscriptionTransactions() {
        return new ArrayList<>();
    }
}
