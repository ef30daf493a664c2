/*
 * Asks the server for update details as soon as it is constructed and, when a newer version is
 * advertised, hands those details to a CallForDialog. The constructor stores the activity, tag and
 * callback, then calls updateCheck, which passes a response handler to
 * ProjectService.checkForUpdate. The whole decision is made in that handler from the JSON
 * response.
 */
package com.galderex.hide.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galderex.hide.base.BaseModel;
import com.galderex.hide.interfaces.CallForDialog;
import com.galderex.hide.interfaces.ProjectServiceResponse;
import com.galderex.hide.servies.ProjectService;

import org.json.JSONObject;

public class CheckForUpdates {

    Activity context;

    public static final int  WEB_WHTASAPP=1212;
    public static final int  MESSAGES=1213;

    private final CallForDialog callForDialog;

    private final int tag;

    public CheckForUpdates(Activity context,int tag, CallForDialog callForDialog) {
        this.context= context;
        this.callForDialog=callForDialog;
        this.tag=tag;
        updateCheck();
    }

    public void updateCheck() {
        ProjectService projectService = new ProjectService();
        projectService.checkForUpdate(context, new ProjectServiceResponse() {
            @Override
            public void onResponse(BaseModel baseModel, String responseString, String message, Constants.ReceivedFrom receivedFrom) {
                // Any exception, such as a missing key or an unparsable number, ends the handler
                // without a callback.
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("com.spychat.android", Context.MODE_MULTI_PROCESS);
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The installed version is fixed at 12.8. A server currentVersion of "13.0"
                    // passes the first test, and the prompt then fires if the update is mandatory
                    // or the stored currentVersion preference (default "0") differs from "13.0".
                    double appVersion= Double.parseDouble("12.8");
                    if (appVersion < Double.parseDouble(jsonObject.getString("currentVersion")) &&
                            (jsonObject.getBoolean("isMandatoryUpdate") || !sharedPreferences.getString("currentVersion","0").equals(jsonObject.getString("currentVersion")))) {
                        // For WEB_WHTASAPP callers no prompt is shown when the server osVersion is
                        // at or below the device SDK level, e.g. osVersion 28 on SDK 30.
                        if(tag==WEB_WHTASAPP &&  jsonObject.getDouble("osVersion")<=android.os.Build.VERSION.SDK_INT )
                            return;
                        callForDialog.callForDialog(jsonObject.getBoolean("isMandatoryUpdate"),jsonObject.getString("message"),jsonObject.getString("currentVersion"),jsonObject.getString("url"));
                    }
                } catch (Exception e){
                }
            }});
    }



}
