/*
 * Single callback carrying a parsed BaseModel, a display message, error text and a ReceivedFrom
 * value.
 */
package com.galderex.hide.base;

import com.galderex.hide.utils.Constants;

public interface BaseInterface {
    void onResponse(BaseModel baseModel, String displayMsg, String error, Constants.ReceivedFrom receivedFrom);
}
