/*
 * Configures the RevenueCat purchases SDK once per process and keeps the latest CustomerInfo,
 * which decides whether the user counts as having paid. getInstance runs setup whenever
 * isSetupDone is false. setup configures the SDK, loads the current offering's packages and the
 * customer info, and registers a listener for later customer updates. A failure clears
 * isSetupDone, reports to Crashlytics and retries after ten seconds, up to the setupTry limit.
 * Each new customer info goes through onCustomerInfo, which hands an active purchase to
 * NewBillingSingleton only while isPurchaseStarted is true.
 */
package com.galderex.hide.newBilling;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;
import com.revenuecat.purchases.models.Transaction;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher;

import java.util.Date;
import java.util.List;

public class RevenueCatBillingSingleton {

    private static final RevenueCatBillingSingleton ourInstance = new RevenueCatBillingSingleton();
    /**
     * Set to the application context on each getInstance call, whatever context is passed in.
     */
    private static Context mContext;
    public CustomerInfo customerInfo;
    public List<StoreProduct> products;
    public boolean isSetupDone = false;
    public boolean isPurchaseStarted = false;
    /**
     * Counts setup runs. setup returns at once when this is above 10, so runs with values 0
     * through 10 proceed, and after the eleventh run the value is 11 and later calls stop.
     */
    public int setupTry = 0;
    private PaywallActivityLauncher launcher;
    /**
     * Product id that purchaseDonation searches for, case-insensitively, in products.
     */
    private String donationIAP = "com.vani.donation.iap";
    private List<com.revenuecat.purchases.Package> availablePackages;

    public static RevenueCatBillingSingleton getInstance(Context ctx) {
        mContext = SpyChatApplication.applicationInstance();
        if (!ourInstance.isSetupDone) {
            ourInstance.setup();
        }
        return ourInstance;
    }


    /**
     * isSetupDone is set before the asynchronous calls, so a getInstance call made while they are
     * pending doesn't configure again; an error callback clears it for the retry.
     */
    public void setup() {

        if (setupTry > 10) return;
        isSetupDone = true;
        Purchases.configure(new PurchasesConfiguration.Builder(SpyChatApplication.applicationInstance(), "goog_REVENUECAT_API_KEY").build());
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onReceived(@NonNull Offerings offerings) {
                if (offerings.getCurrent() != null) {
                    ourInstance.availablePackages = offerings.getCurrent().getAvailablePackages();
                    Log.e("packages", ourInstance.availablePackages.toString());
                }
            }

            @Override
            public void onError(@NonNull PurchasesError error) {
                ourInstance.isSetupDone = false;
                FirebaseCrashlytics.getInstance().recordException(new Throwable(error.toString()));
                // retry the setup after a delay
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getInstance already runs setup here because the flag was cleared, and
                        // this call then runs it once more, so one failure can add two to
                        // setupTry.
                        getInstance(SpyChatApplication.applicationInstance()).setup();
                    }
                }, 10000);
            }
        });

        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                RevenueCatBillingSingleton.this.customerInfo = customerInfo;
                onCustomerInfo();
            }

            @Override
            public void onError(@NonNull PurchasesError error) {
                ourInstance.isSetupDone = false;
                FirebaseCrashlytics.getInstance().recordException(new Throwable(error.toString()));
                // A customer info failure retries the same way after ten seconds.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getInstance(SpyChatApplication.applicationInstance()).setup();
                    }
                }, 10000);
            }
        });

        Purchases.getSharedInstance().setUpdatedCustomerInfoListener(new UpdatedCustomerInfoListener() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                RevenueCatBillingSingleton.this.customerInfo = customerInfo;
                onCustomerInfo();
            }
        });

        ourInstance.isSetupDone = true;
        setupTry += 1;
    }

    /**
     * Purchases loaded during setup alone don't trigger the thank-you flow; isPurchaseStarted must
     * also have been set to true by a caller.
     */
    public void onCustomerInfo() {
        if (isPurchased() && isPurchaseStarted) {
            NewBillingSingleton.getInstance(mContext).onAdFreePurchased();
        }
    }

    /**
     * Paid means any active entitlement, or failing that a non-subscription purchase within the
     * last half year. With no customer info yet, the answer is false.
     */
    public boolean isPurchased() {
        return customerInfo != null && (customerInfo.getEntitlements().getActive().size() > 0 || checkIfPurchased());
    }

    private boolean checkIfPurchased() {
        // One recent transaction is enough. A purchase 100 days ago is 8,640,000 seconds old,
        // under 15,778,800, so the method returns true; one 200 days ago is 17,280,000 seconds
        // old, so it does not count.
        List<Transaction> transactions = customerInfo.getNonSubscriptionTransactions();
        for (int i = 0; i < transactions.size(); i++) {
            Transaction transaction = transactions.get(i);
            // half a year (182.625 days) back, in seconds
            long timesSixMonthsBackSeconds = (new Date().getTime() / 1000) - 15778800L;
            if ((transaction.getPurchaseDate().getTime() / 1000) > timesSixMonthsBackSeconds) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing while products is null. Every product whose id matches donationIAP starts a
     * purchase, and the result shows only as a thanks or failure toast; it is not recorded as
     * ad-free.
     */
    public void purchaseDonation(Activity activity) {
        if (products != null) {
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).getId().equalsIgnoreCase(donationIAP)) {
                    Purchases.getSharedInstance().purchase(new PurchaseParams.Builder(activity, products.get(i)).build(), new PurchaseCallback() {
                                @Override
                                public void onCompleted(@NonNull StoreTransaction storeTransaction, @NonNull CustomerInfo customerInfo) {
                                    Toast.makeText(activity, activity.getString(R.string.purchase_thanks), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(@NonNull PurchasesError purchasesError, boolean b) {
                                    Toast.makeText(activity, activity.getString(R.string.trans_failed), Toast.LENGTH_SHORT).show();
                                }
                            }
                    );

                }
            }
        }
    }

    public void checkAndAddMetaData() {
    }


}
