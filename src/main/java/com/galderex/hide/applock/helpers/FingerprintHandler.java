package com.galderex.hide.applock.helpers;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.util.Log;

import com.galderex.hide.applock.FingerPrintResponse;
import com.galderex.hide.applock.utils.FingerAuthUtils;

public class FingerprintHandler {
    private CancellationSignal cancellationSignal;
    private Context context;
    private FingerPrintResponse response;

    public FingerprintHandler(Context context, FingerPrintResponse fingerPrintResponse) {
        this.context = context;
        this.response = fingerPrintResponse;
    }

    public void startAuth(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // When any prerequisite fails, no scan starts and the response is never called.
        if (FingerAuthUtils.fingerAuthPrerequisiteCheck(this.context, fingerprintManager).isCanUseFingerPrint()) {
            this.cancellationSignal = new CancellationSignal();
            // Each startAuth creates a fresh signal, which is cancelled and cleared after a match.
            fingerprintManager.authenticate(cryptoObject, this.cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // The system's error text is dropped; callers always get the same fixed
                    // message.
                    FingerprintHandler.this.update("Auth Failed. ", false);
                }

                // Help hints are also reported as failures, so several false responses may arrive
                // before a true one.
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    super.onAuthenticationHelp(helpCode, helpString);
                    FingerprintHandler.this.update("Auth Failed. ", false);
                }

                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult authenticationResult) {
                    super.onAuthenticationSucceeded(authenticationResult);
                    // Cancelling here stops the sensor from listening once a match has been
                    // accepted.
                    if (!FingerprintHandler.this.cancellationSignal.isCanceled()) {
                        FingerprintHandler.this.cancellationSignal.cancel();
                    }
                    FingerprintHandler.this.cancellationSignal = null;
                    FingerprintHandler.this.update("You can now access the app.", true);
                }

                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    FingerprintHandler.this.update("Auth Failed. ", false);
                }
            }, null);
        }
    }

    private void update(String message, boolean succeeded) {
        Log.e("FINGER SENSOR", " s : " + message + " ,status : " + succeeded);
        this.response.onResponse(message, succeeded);
    }
}
