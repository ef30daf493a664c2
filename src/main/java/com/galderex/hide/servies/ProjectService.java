/*
 * Builds request descriptions for the feedback and update endpoints and hands each one to the
 * inherited callService, which carries out the request and reports back through a
 * ProjectServiceResponse. Each method fills a WebConnectionModel with a URL, an HTTP method and
 * caching flags. Feedback posts are forced fresh and never cached, while the update check may use
 * a cached copy. The two feedback methods differ in who builds the JSON body and in who handles
 * the result.
 */
package com.galderex.hide.servies;

import android.app.Activity;
import android.widget.Toast;

import com.galderex.hide.base.BaseModel;
import com.galderex.hide.base.BaseService;
import com.galderex.hide.interfaces.ProjectServiceResponse;
import com.galderex.hide.utils.Constants;
import com.galderex.hide.webConnection.WebConnectionModel;

import org.json.JSONObject;

public class ProjectService extends BaseService {

    /**
     * Feedback endpoint used by feedbackService; feedBackService writes the same address inline.
     */
    private String feedback_url = "https://api-host.example/api/Feedback.php";

    /**
     * Wraps name, email and comment in a JSON object and posts it; a null callback is replaced
     * with one that ignores the reply.
     */
    public void feedBackService(Activity activity, String name, String email, String comment, final ProjectServiceResponse projectServiceResponse) {

        // JSONObject.put can throw JSONException, which is why building and sending both sit
        // inside the try.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name", name);
            jsonObj.put("email", email);
            jsonObj.put("comment", comment);

            WebConnectionModel webConnectionModel = new WebConnectionModel();
            webConnectionModel.setUrl("https://api-host.example/api/Feedback.php")
                    .setRequestType(WebConnectionModel.JsonRequestType.POST)
                    .setForceRefresh(true)
                    .setShouldCache(false)
                    .setJsonRequest(jsonObj.toString());

            callService(activity, webConnectionModel, null, projectServiceResponse != null ? projectServiceResponse : new ProjectServiceResponse() {
                @Override
                public void onResponse(BaseModel baseModel, String input, String successMessage, Constants.ReceivedFrom receivedFrom) {

                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Fetches the update JSON over GET, allowing a cached response and asking to clear the module;
     * the caller's callback is passed straight through, even if null.
     */
    public void checkForUpdate(final Activity activity, final ProjectServiceResponse projectServiceResponse) {
        WebConnectionModel webConnectionModel = new WebConnectionModel();
        webConnectionModel.setUrl("https://api-host.example/api/MandatoryUpdate.json")
                .setRequestType(WebConnectionModel.JsonRequestType.GET)
                .setForceRefresh(false)
                .setShouldCache(true)
                .setShouldClearModule(true);

        callService(activity, webConnectionModel, null, projectServiceResponse);
    }

    /**
     * Posts a JSON body built by the caller; mainObjJson must not be null because toString is
     * called on it at once.
     */
    public void feedbackService(final Activity activity, JSONObject mainObjJson) {
        WebConnectionModel webConnectionModel = new WebConnectionModel();
        webConnectionModel.setUrl(feedback_url)
                .setRequestType(WebConnectionModel.JsonRequestType.POST)
                .setForceRefresh(true)
                .setShouldCache(false)
                .setJsonRequest(mainObjJson.toString());


        callService(activity, webConnectionModel, null,
                new ProjectServiceResponse() {
                    @Override
                    public void onResponse(BaseModel baseModel, String input, String successMessage, Constants.ReceivedFrom receivedFrom) {
                        // Both toasts run on every reply that callService delivers; the second
                        // shows the input string passed to the callback.
                        Toast.makeText(activity, "Feedback sent", Toast.LENGTH_SHORT).show();
                        Toast.makeText(activity, "json " + input, Toast.LENGTH_SHORT).show();
                    }
                });
    }




}
