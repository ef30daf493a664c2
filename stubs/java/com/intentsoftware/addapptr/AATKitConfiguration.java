// Stand-in for AddApptr's com.intentsoftware.addapptr.AATKitConfiguration.
package com.intentsoftware.addapptr;

import android.app.Application;

public class AATKitConfiguration {

    final Application application;
    AATKit.Delegate delegate;

    public AATKitConfiguration(Application application) {
        this.application = application;
    }

    public void setDelegate(AATKit.Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * This stub ignores this setting and setConsentRequired, whereas the SDK applies both.
     */
    public void setUseDebugShake(boolean useDebugShake) {
    }

    public void setConsentRequired(boolean consentRequired) {
    }
}
