/*
 * Unwraps server JSON and reports failures on one BaseModel per parser instance. validate reads
 * the error and status fields to choose between the response payload, an empty object, the whole
 * object or null.
 */
package com.galderex.hide.base;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseParser {

    /**
     * parseJson returns this same instance on every call, so its error field is shared by all
     * results of one parser.
     */
    private BaseModel baseModel = new BaseModel();


    /**
     * Ignores its input and marks the shared model with error "JSON_EXCEPTION".
     */
    public BaseModel parseJson(JSONObject jsonObject) throws JSONException {
        baseModel.error = "JSON_EXCEPTION";
        return baseModel;
    }

    protected JSONObject validate(JSONObject jsonObject) {
        try {
            // isNull is true for a missing or JSON-null key, so this branch means "error" holds a
            // value. Then only status true yields the "response" object. For example
            // {"error":"x","status":true,"response":{}} returns that inner object, and a missing
            // "response" throws and ends in null.
            if (jsonObject == null || !jsonObject.isNull("error")) {

                if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                    return jsonObject.getJSONObject("response");
                } else {
                    return null;
                }
            } else {
                // With no error, status true gives a new empty object, status false gives null,
                // and no status returns the object unchanged.
                if (jsonObject.has("status")) {
                    if (jsonObject.getBoolean("status")) {
                        return new JSONObject();
                    }
                    return null;
                } else {
                    return jsonObject;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("Exception", "json");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Exception", "main");
        }
        return null;
    }
}
