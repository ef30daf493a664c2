/*
 * Loads the full-screen house ads for the current language and publishes them to AdsSingleton.
 * frameRequest first publishes the copy last saved in local preferences, then sends one GET
 * request; a non-empty reply is saved in place of that copy and published again. parseJsonString
 * builds OurAdsModel objects from either string and starts a Picasso prefetch for each image. The
 * isAdsLoadInProcess flag stops a second request while one is pending.
 */
package com.galderex.hide.utils;

import android.content.Context;
import android.util.Log;

import com.galderex.hide.base.BaseInterface;
import com.galderex.hide.base.BaseModel;
import com.galderex.hide.base.BaseParser;
import com.galderex.hide.base.BaseService;
import com.galderex.hide.dto.OurAdsModel;
import com.galderex.hide.webConnection.WebConnectionModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches json of our own ads graphics by calling our own api URLs.OUR_ADS_MOMENTS.
 * Parses the json and extracts the image url, click action and button text of each ad.
 */
public class OurAdsHelper extends BaseService {
    private final String KEY_OUR_ADS_MOMENT_PREF = "KEY_OUR_ADS_MOMENT_PREF";
    private Context context;
    private boolean isAdsLoadInProcess = false;
    private String url;

    public OurAdsHelper(Context context) {
        this.context = context;
        // Initialised here because frameRequest reads preferences before any network call.
        LocalPreferenceManager.getInstance().initialise(context);
    }

    public void loadOurFullAds() {
        String languageCode = Utilities.getLanguageCode();
        // The %s slot takes the language code, so there is one JSON file per language.
        url = String.format(URLs.OUR_ADS_MOMENTS, languageCode);
        frameRequest();
    }

    private void frameRequest() {
        // The flag is cleared only in the response callback.
        if (isAdsLoadInProcess) {
            return;
        }
        String cachedData = LocalPreferenceManager.getInstance().getStringPreference(KEY_OUR_ADS_MOMENT_PREF);
        // With nothing saved yet, parsing returns null and null is what gets published.
        ArrayList<OurAdsModel> cachedResult = parseJsonString(cachedData);
        AdsSingleton.getInstance().setOurAdsWrapper(cachedResult);
        if (context == null) {
            return;
        }
        isAdsLoadInProcess = true;
        WebConnectionModel model = new WebConnectionModel();
        model.setUrl(url).setRequestType(WebConnectionModel.JsonRequestType.GET)
                .setForceRefresh(true);
        callService(context, model, new BaseParser(), new BaseInterface() {
            @Override
            public void onResponse(BaseModel response, String rawResponse, String requestJson, Constants.ReceivedFrom receivedFrom) {
                isAdsLoadInProcess = false;
                // An empty reply keeps the saved JSON and the list already published from it.
                if (rawResponse == null || rawResponse.isEmpty()) {
                    return;
                }
                LocalPreferenceManager.getInstance().setPreference(KEY_OUR_ADS_MOMENT_PREF, rawResponse);
                ArrayList<OurAdsModel> result = parseJsonString(rawResponse);
                AdsSingleton.getInstance().setOurAdsWrapper(result);
                Log.w("Moments Our Ads", "from Service");
            }
        });
    }

    private ArrayList<OurAdsModel> parseJsonString(String jsonResponse) {
        if (jsonResponse == null || jsonResponse.length() <= 0) {
            return null;
        }
        try {
            ArrayList<OurAdsModel> ourAdsList = new ArrayList<>();
            JSONObject responseObj = new JSONObject(jsonResponse);
            // Expects an "ads" array whose entries each need string fields image, action and
            // button; a missing key throws JSONException and the whole list becomes null.
            JSONArray jsonArray = responseObj.getJSONArray("ads");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                OurAdsModel ourAds = new OurAdsModel();
                ourAds.setImageUrl(obj.getString("image"));
                if(ourAds.getImageUrl() != null) {
                    // Prefetch starts per entry, so images parsed before a later error are still
                    // fetched.
                    preFetchOurImages(ourAds.getImageUrl());
                }
                ourAds.setClickAction(obj.getString("action"));
                ourAds.setBtnText(obj.getString("button"));
                ourAdsList.add(ourAds);
            }
            return ourAdsList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    private void preFetchOurImages(String imgUrl) {
        RequestCreator rq = Picasso.get().load(imgUrl);
        // The shared tag lets Picasso pause or cancel these downloads as a group.
        rq.tag("PreLoadImages");
        rq.fetch();
    }
}
