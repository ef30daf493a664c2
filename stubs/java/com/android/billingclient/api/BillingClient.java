// Stand-in for Google Play Billing's BillingClient: no store here, so it answers as for a user who bought nothing.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * Always answers USER_CANCELED and opens nothing, unlike Play Billing, which starts the
     * purchase screen and reports the outcome to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.USER_CANCELED);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
    }
}
