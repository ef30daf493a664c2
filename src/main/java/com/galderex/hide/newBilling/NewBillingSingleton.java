/*
 * Wraps the Google Play Billing client in a process-wide singleton that checks, acknowledges and
 * consumes purchases and records the ad-free state in local preferences. getInstance first makes
 * sure the RevenueCat singleton is set up, and isAdsPurchased takes its answer from there.
 * setupPurchaseItem queries in-app purchases and then hands over to
 * setupPurchaseItemForSubScribtion for subscriptions. Both write the areNewAdsPurchased preference
 * through setAdsFreePurchased, which on true also unsubscribes from notifications and refreshes
 * the open messages screen. onAdFreePurchased adds a one-time thank-you toast and a local
 * broadcast, and ProductType maps each product to its store id.
 */
package com.galderex.hide.newBilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.activities.MessagesActivity;
import com.galderex.hide.login.LoginUtility;
import com.galderex.hide.utils.Constants;
import com.galderex.hide.utils.LocalPreferenceManager;
import com.galderex.hide.utils.Utilities;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class NewBillingSingleton implements PurchasesUpdatedListener {

    /**
     * Local broadcast action sent by onAdFreePurchased; receivers register with
     * LocalBroadcastManager under this string.
     */
    public static final String OnAdsFreePurchasedBrodcast = "OnAdsFreePurchasedBrodcast";
    private static final NewBillingSingleton ourInstance = new NewBillingSingleton();
    /**
     * Static, and set to the application context on every getInstance call, so the ctx argument
     * itself is ignored.
     */
    private static Context mContext;
    /**
     * Starts at 1, which differs from BillingResponseCode.OK. getInstance therefore calls setup on
     * each call until this field becomes OK, and both purchase queries below are skipped until
     * then.
     */
    public int billingResCode = 1;
    /**
     * Product details for in-app items; productDetailOfProduct searches this list first.
     */
    private List<ProductDetails> skuDetails;
    /**
     * Product details for subscriptions; productDetailOfProduct searches this list after the
     * in-app list.
     */
    private List<ProductDetails> skuDetailsForSubscription;
    private BillingClient mBillingClientMethod;
    private int consumeTried = 4;
    public boolean isPriceFetched = false;
    /**
     * Limits the thank-you toast to once per process, because onAdFreePurchased can be reached
     * from more than one purchase check.
     */
    private boolean isThankYouToastShown = false;

    private NewBillingSingleton() {

    }

    /**
     * Calls RevenueCatBillingSingleton.getInstance first so that its configuration runs before any
     * billing work here.
     */
    public static NewBillingSingleton getInstance(Context ctx) {
        RevenueCatBillingSingleton.getInstance(ctx);
        mContext = SpyChatApplication.applicationInstance();
        if (ourInstance.billingResCode != BillingClient.BillingResponseCode.OK) {
            ourInstance.setup();
        }
        return ourInstance;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
    }

    /**
     * Treats a purchase as real only when both the order id and the purchase token are non-null
     * and non-empty. Otherwise, or if reading them throws, the user sees the generic in-app error
     * toast.
     */
    private void handleAdsFreePurchase(Purchase purchase) {
        try {
            if (purchase.getOrderId() != null && purchase.getOrderId().length() != 0 && purchase.getPurchaseToken() != null && purchase.getPurchaseToken().length() != 0) {
                onAdFreePurchased();
            } else {
                showErrorToast();
            }
        } catch (Exception ignored) {
            showErrorToast();
        }
    }

    /**
     * The preference is written before the broadcast is sent, so a receiver that reads
     * areNewAdsPurchased on the broadcast already sees true.
     */
    public void onAdFreePurchased() {
        setAdsFreePurchased(true);
        showPurchaseThankyouToast();
        Intent in = new Intent(OnAdsFreePurchasedBrodcast);
        LocalBroadcastManager.getInstance(SpyChatApplication.applicationInstance()).sendBroadcast(in);
    }

    private void showErrorToastForUserCancel() {
    }

    private void showErrorToast() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.in_app_error), Toast.LENGTH_SHORT).show();
    }

    private void showDonationThankyouToast() {
        Toast.makeText(mContext, "Thanks", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns early after the first call, so repeated purchase confirmations in one process show a
     * single toast.
     */
    public void showPurchaseThankyouToast() {
        if (isThankYouToastShown)
            return;

        isThankYouToastShown = true;
        Toast.makeText(mContext, mContext.getResources().getString(R.string.purchase_thanks), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when the Play billing screen has launched; the outcome of the purchase is
     * not known here. Any exception while building the params or launching shows the error toast
     * and returns false. A non-OK launch result also returns false, but without a toast.
     */
    public boolean purchaseItem(Activity activity, ProductType sku) {
        try {
            ProductDetails details = productDetailOfProduct(sku);
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(details)
                            .build()
            );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

// Launch the billing flow
            BillingResult billingResult = mBillingClientMethod.launchBillingFlow(activity, billingFlowParams);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                return true;
            }
        } catch (Exception e) {
            showErrorToast();
        }
        return false;
    }

    /**
     * Acknowledges a purchase that Play has not yet marked as acknowledged and ignores the result;
     * purchases that are already acknowledged are left alone.
     */
    private void onItemPurchased(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClientMethod.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                }
            });
        }
    }

    /**
     * Returns false on every path; the real answer arrives asynchronously through
     * onPurchaseResponse. When the client is null or billingResCode isn't OK, no query runs and
     * the callback is never called.
     */
    public boolean setupPurchaseItem(OnPurchaseResponse onPurchaseResponse) {
        try {
            if (mBillingClientMethod != null && billingResCode == BillingClient.BillingResponseCode.OK) {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

                mBillingClientMethod.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        boolean status = false;
                        // Cleared before the scan so that an ads-free purchase which no longer
                        // appears in the list turns the flag off.
                        setAdsFreePurchased(false);
                        for (Purchase purchase : list) {
                            // Checks only the first product id of each purchase and counts only
                            // the PURCHASED state, so pending purchases unlock nothing; the loop
                            // stops at the first match.
                            if (purchase.getProducts().size() > 0 && isSKUForAdsFree(purchase.getProducts().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                onItemPurchased(purchase);
                                setAdsFreePurchased(true);
                                status = true;
                                break;
                            }
                        }

                        // no in-app purchase found, look for an active subscription instead
                        if (!status){
                            setupPurchaseItemForSubScribtion();
                        }

                        // status reflects in-app purchases only. The subscription check started
                        // above finishes later and updates the preference itself, so this callback
                        // can report false for a user who has an active subscription.
                        if (onPurchaseResponse != null) {
                            onPurchaseResponse.onPurchaseReponse(status);
                        }
                    }
                });
            }
        } catch (Exception ignored) {

        }

        return false;
    }

    /**
     * Runs the same scan as setupPurchaseItem, but for SUBS purchases, with no callback and
     * without stopping at the first match. Each matching subscription that is not yet acknowledged
     * gets acknowledged here. Returns false on every path.
     */
    public boolean setupPurchaseItemForSubScribtion() {
        try {
            if (mBillingClientMethod != null && billingResCode == BillingClient.BillingResponseCode.OK) {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();

                mBillingClientMethod.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        try {
                            // Clears the flag again before scanning, so the flag stays false if no
                            // subscription matches.
                            setAdsFreePurchased(false);
                            for (Purchase purchase : list) {
                                if (purchase.getProducts().size() > 0 && isSKUForAdsFree(purchase.getProducts().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    if (!purchase.isAcknowledged()) {
                                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();
                                        mBillingClientMethod.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                            }
                                        });
                                    }
                                    setAdsFreePurchased(true);
                                }
                            }
                        } catch (Exception ignored) {

                        }
                    }
                });
            }
        } catch (Exception ignored) {

        }

        return false;
    }

    /**
     * Looks up a product by its store id, the value ProductType.toString returns, searching the
     * in-app list before the subscription list. Returns null when neither list is loaded or
     * neither list holds the id.
     */
    public ProductDetails productDetailOfProduct(ProductType sku) {
        if (skuDetails != null && !skuDetails.isEmpty()) {
            for (ProductDetails details : skuDetails) {
                if (details.getProductId().equals(sku.toString())) {
                    return details;
                }
            }
        }
        if (skuDetailsForSubscription != null && !skuDetailsForSubscription.isEmpty()) {
            for (ProductDetails details : skuDetailsForSubscription) {
                if (details.getProductId().equals(sku.toString())) {
                    return details;
                }
            }
        }
        return null;
    }

    /**
     * True for six of the seven ProductType ids; only Donation is left out, so a donation never
     * unlocks ad-free. Calling equals on a null sku throws NullPointerException.
     */
    private boolean isSKUForAdsFree(String sku) {
        return sku.equals(ProductType.AddFree.toString()) ||
                sku.equals(ProductType.MothlySubscriotion.toString()) ||
                sku.equals(ProductType.SixMonthInApp.toString()) ||
                sku.equals(ProductType.MonthlyInApp.toString()) ||
                sku.equals(ProductType.QuarterlySubscriotion.toString()) ||
                sku.equals(ProductType.YearlySubscriotion.toString());
    }

    /**
     * Takes its answer from RevenueCat customer info, not from the preferences written by the set
     * methods below.
     */
    public boolean isAdsPurchased() {
        return RevenueCatBillingSingleton.getInstance(mContext).isPurchased();
    }

    /**
     * Initialises the preference manager with the application context before writing. Only true
     * has effects beyond the preference: it unsubscribes from all notifications and asks the open
     * MessagesActivity, if there is one, to refresh. Errors from that refresh are swallowed.
     */
    public void setAdsFreePurchased(boolean status) {
        LocalPreferenceManager.getInstance().initialise(mContext);
        LocalPreferenceManager.getInstance().setPreference("areNewAdsPurchased", status);

        if (status) {
            Utilities.unSubscribeToAllNotification();
            try {
                if (MessagesActivity.messagesActivity != null) {
                    MessagesActivity.messagesActivity.onPurchaseUpdated();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Follows the same pattern as setAdsFreePurchased under a separate preference key, but does
     * not call initialise on the preference manager first.
     */
    public void setAdsPurchaseByPayU(boolean status) {
        LocalPreferenceManager.getInstance().setPreference("arePayuNewAdsPurchased", status);

        if (status) {
            Utilities.unSubscribeToAllNotification();
            try {
                if (MessagesActivity.messagesActivity != null) {
                    MessagesActivity.messagesActivity.onPurchaseUpdated();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Follows the same pattern for a third key. The three keys are written independently, and none
     * of these methods clears the others.
     */
    public void setAdsPurchaseByServer(boolean status) {
        LocalPreferenceManager.getInstance().setPreference("areServerAdsPurchased", status);

        if (status) {
            Utilities.unSubscribeToAllNotification();
            try {
                if (MessagesActivity.messagesActivity != null) {
                    MessagesActivity.messagesActivity.onPurchaseUpdated();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Consuming an in-app item allows it to be bought again. The response code is read and then
     * discarded, and any exception is swallowed.
     */
    private void consumeProduct(Purchase purchase) {
        try {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    billingResult.getResponseCode();
                }
            };
            mBillingClientMethod.consumeAsync(consumeParams, listener);
        } catch (Exception e) {

        }
    }

    /**
     * Consumes time-limited in-app plans whose period has ended so that they can be bought again.
     * Does nothing when the client is null, ignores the query's response code, and swallows any
     * exception.
     */
    public void checkAndCosumeItem(long currentTime) {
        try {
            if (mBillingClientMethod == null) return;

            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            mBillingClientMethod.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                    for (Purchase purchase : list) {
                        if (purchase.getProducts().size() > 0 && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Reaching an AddFree purchase ends the whole scan, so purchases after
                            // it in the list are not checked for expiry.
                            if (purchase.getProducts().get(0).equals(ProductType.AddFree.toString())) {
                                break;
                            } else if (purchase.getProducts().get(0).equals(ProductType.MonthlyInApp.toString())) {
                                // Play purchase time is in milliseconds, so dividing by 1000 gives
                                // seconds. For example, 1,700,000,000,000 becomes 1,700,000,000,
                                // which isCheckPlanExpired compares with currentTime for the month
                                // plan.
                                long startTime = purchase.getPurchaseTime() / 1000;
                                if (LoginUtility.isCheckPlanExpired(Constants.MonthSku, startTime, currentTime)) {
                                    consumeProduct(purchase);
                                }
                            } else if (purchase.getProducts().get(0).equals(ProductType.SixMonthInApp.toString())) {
                                // Uses the same conversion, checked against the six-month plan
                                // constant.
                                long startTime = purchase.getPurchaseTime() / 1000;
                                if (LoginUtility.isCheckPlanExpired(Constants.SixMonthSku, startTime, currentTime)) {
                                    consumeProduct(purchase);
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void setup() {
    }

    private void downloadProductDetails() {
    }

    private void downloadSubscriptionDetails() {
    }

    /**
     * Each constant overrides toString to return its store product id. Ids are compared with
     * toString here, so name() and toString() give different strings.
     */
    public enum ProductType {

        AddFree {
            @Override
            public String toString() {
                return "com.spychat.adfree";
            }
        },
        Donation {
            @Override
            public String toString() {
                return "com.spychat.donation";
            }
        },
        MothlySubscriotion {
            @Override
            public String toString() {
                return "com.hide.monthly";
            }
        },
        YearlySubscriotion {
            @Override
            public String toString() {
                return "com.hide.yearly";
            }
        },
        QuarterlySubscriotion {
            @Override
            public String toString() {
                return "com.hide.quarterly";
            }
        },

        MonthlyInApp {
            @Override
            public String toString() {
                return "com.hide.monthinapp";
            }
        },

        SixMonthInApp {
            @Override
            public String toString() {
                return "com.hide.sixinapp";
            }
        },
    }


    /**
     * Receives the in-app result from setupPurchaseItem: true when an ads-free in-app purchase was
     * found.
     */
    public interface OnPurchaseResponse {
        void onPurchaseReponse(boolean status);
    }
}
