// Stand-in for Firebase Analytics: records nothing and sends nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * This stub ignores the call, whereas Firebase records a screen view for the activity.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }
}
