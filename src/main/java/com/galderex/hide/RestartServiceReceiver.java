package com.galderex.hide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galderex.hide.utils.Singlton;

/**
 * Registered by SpyChatApplication for Intent.ACTION_USER_PRESENT: when the user unlocks the phone,
 * the lock service is started again.
 */
public class RestartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Singlton.getInstance().startNotificationService(context.getApplicationContext());
    }
}
