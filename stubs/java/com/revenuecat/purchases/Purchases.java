// Stand-in for RevenueCat's Purchases: no store here, so it answers as for a customer who bought nothing.
// Test hook: testEntitlements is for tests only (production code never sets it); each id in it reads as an active entitlement.
package com.revenuecat.purchases;

import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener;

import java.util.ArrayList;
import java.util.List;

public class Purchases {

    /** Only tests may set this. Empty (the default) means no entitlement, that is, unpaid. */
    public static final List<String> testEntitlements = new ArrayList<>();

    private static Purchases sharedInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Purchases() {
    }

    public static Purchases configure(PurchasesConfiguration configuration) {
        sharedInstance = new Purchases();
        return sharedInstance;
    }

    public static Purchases getSharedInstance() {
        return sharedInstance;
    }

    public void getOfferings(final ReceiveOfferingsCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onReceived(new Offerings());
            }
        });
    }

    public void getCustomerInfo(final ReceiveCustomerInfoCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onReceived(new CustomerInfo());
            }
        });
    }

    /** Nothing changes the customer here, so the listener is never called. */
    public void setUpdatedCustomerInfoListener(UpdatedCustomerInfoListener listener) {
    }

    /** There is no store to buy from: every purchase ends as cancelled by the user. */
    public void purchase(PurchaseParams params, final PurchaseCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new PurchasesError("Purchase cancelled"), true);
            }
        });
    }
}
