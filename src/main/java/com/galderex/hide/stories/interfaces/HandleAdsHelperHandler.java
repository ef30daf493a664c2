/*
 * Callback that passes an Android Handler together with a Runnable to the implementer.
 */
package com.galderex.hide.stories.interfaces;

import android.os.Handler;

public interface HandleAdsHelperHandler {
    void onHandOverHandlerAndRunnable(Handler handler, Runnable runnable);
}
