// Stand-in for the app's Razorpay checkout screen: there is no payment here, so it ends at once as cancelled.
package com.galderex.hide.login;

import android.app.Activity;
import android.os.Bundle;

public class RazCheckoutProcess extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
