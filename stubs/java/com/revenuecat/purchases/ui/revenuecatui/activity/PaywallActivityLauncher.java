// Stand-in for RevenueCat's PaywallActivityLauncher: there is nothing to sell, so launch() reports a cancelled paywall.
package com.revenuecat.purchases.ui.revenuecatui.activity;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

public class PaywallActivityLauncher {

    private final PaywallResultHandler resultHandler;

    public PaywallActivityLauncher(ComponentActivity activity, PaywallResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void launch() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resultHandler.onActivityResult(PaywallResult.Cancelled.INSTANCE);
            }
        });
    }
}
