// Stand-in for the app's sign-in and payment-server glue (Google login, Paytm and Razorpay calls): nobody is signed in and nothing is paid.
package com.galderex.hide.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class LoginUtility {

    public interface PytServiceResponse {
        void onPytmCheckSum(boolean success, JSONObject response);
    }

    public interface LoginFeedback {
        void loginSuccesfullyDone();

        void userCancelledVerificationViaTrueCaller();

        void loginFailed();

        void trueCallerLoginFailed();

        void moveToOTPLogin();
    }

    /** Paytm is not used here: null, as when the Paytm app is not installed. */
    public static String getPaytmVersion(Context context) {
        return null;
    }

    public static String getEmail() {
        return null;
    }

    public static String getLogedInNumbr() {
        return null;
    }

    public static void getRazOrder(String email, String sku, String currencyCode, double price, PytServiceResponse response) {
        response.onPytmCheckSum(false, null);
    }

    public static void getPytCheckSum(String orderId, String email, String sku, String price, PytServiceResponse response) {
        response.onPytmCheckSum(false, null);
    }

    public static void updateRazorResponse(String orderId, PytServiceResponse response) {
        response.onPytmCheckSum(false, null);
    }

    public static void updatePaytmResponse(String orderId, PytServiceResponse response) {
        response.onPytmCheckSum(false, null);
    }

    /** Compares dotted version numbers part by part: negative, zero or positive as v1 is lower, equal or higher. */
    public static int versionCompare(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int n1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int n2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if (n1 != n2) {
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    /** There is no sign-in here, so the result is always a failed login. */
    public static void handleGoogleLogin(Intent data, LoginFeedback feedback) {
        feedback.loginFailed();
    }

    /** Not signed in; no sign-in screen is started. */
    public static boolean loginWithGoogle(Activity activity) {
        return false;
    }

    /** No plan is paid here, so every plan counts as expired. */
    public static boolean isCheckPlanExpired(String sku, long startSec, long nowSec) {
        return true;
    }
}
