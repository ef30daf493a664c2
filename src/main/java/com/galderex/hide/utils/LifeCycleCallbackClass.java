/*
 * Counts started activities. When one starts while the count is zero, it asks the billing
 * singleton to set up its purchase items, so the setup runs again each time the app returns from
 * having no started activity.
 */
package com.galderex.hide.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.galderex.hide.newBilling.NewBillingSingleton;

public class LifeCycleCallbackClass implements Application.ActivityLifecycleCallbacks {
    int activityCount = 0;
    private boolean configCalled = false;
    NewBillingSingleton nbs = null;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(activityCount == 0) {
            try {
                nbs =  NewBillingSingleton.getInstance(activity);
                if(nbs != null) {
                    nbs.setupPurchaseItem(null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activityCount += 1;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.w("ActivityLifeCycle" , " activity Resumed " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decrementing on stop brings the count back to zero when the app leaves the foreground,
        // which re-arms the setup in onActivityStarted.
        activityCount -= 1;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
