package com.galderex.hide.base;

import android.content.Context;

import com.galderex.hide.utils.Constants;
import com.galderex.hide.webConnection.WebConnectionHandler;
import com.galderex.hide.webConnection.WebConnectionModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Services extend this class and call callService. The request goes through
 * WebConnectionHandler (cache or network); the answer comes back to the callback as the parsed
 * model (null without a parser or when the response is not json), the raw response, the request
 * json and where the answer came from.
 */
public class BaseService {

    public void callService(Context context, WebConnectionModel webConnectionModel, final BaseParser baseParser,
                            final BaseInterface baseInterface) {
        new WebConnectionHandler().fetchAsyncRequestForModel(context, webConnectionModel,
                new WebConnectionHandler.WebConnectionResponse() {
                    @Override
                    public void Response(String response, Constants.ReceivedFrom receivedFrom, WebConnectionModel model) {
                        BaseModel baseModel = null;
                        if (baseParser != null && response != null) {
                            try {
                                baseModel = baseParser.parseJson(new JSONObject(response));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        baseInterface.onResponse(baseModel, response, model.getJsonRequest(), receivedFrom);
                    }
                });
    }
}
