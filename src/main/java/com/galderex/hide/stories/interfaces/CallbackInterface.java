/*
 * One-method callback through which an implementer receives a single string.
 */
package com.galderex.hide.stories.interfaces;

public interface CallbackInterface {
	void onCallBackReceived(String string);
}
