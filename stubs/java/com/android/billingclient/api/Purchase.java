// Stand-in for Google Play Billing's Purchase: the stand-in client never returns one.
package com.android.billingclient.api;

import java.util.List;

public abstract class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public abstract String getOrderId();

    public abstract String getPurchaseToken();

    public abstract boolean isAcknowledged();

    public abstract List<String> getProducts();

    public abstract int getPurchaseState();

    public abstract long getPurchaseTime();
}
