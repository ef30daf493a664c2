/*
 * Android service that refuses binding: onBind returns null and nothing else is overridden.
 */
package com.galderex.hide.servies;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ForegroundService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
