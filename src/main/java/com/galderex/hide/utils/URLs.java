/*
 * Holds the endpoint addresses used by the network code, built by joining path names to base
 * addresses.
 */
package com.galderex.hide.utils;

public class URLs {

    /**
     * Shared base joined to the update-check and feedback paths.
     */
    private static final String BASE_URL = "https://service.example/api/";
    /**
     * Check if new version available
     */
    public static final String UPDATE_CHECK_URL = BASE_URL + "MandatoryUpdate.json";
    public static final String FEEDBACK_URL = BASE_URL + "Feedback.php";

    /**
     * Moments urls
     */
    private static final String BASE_URL_MOMENT = "https://moments.example:8086/";

    //Ad panel urls
    public static String OUR_ADS_MOMENTS = "https://ads.example/ads/fullScreenAds_%s.json";

    /**
     * Endpoints of the moments server; the ones ending in ?id= expect the id appended to the
     * string.
     */
    public interface Moments {
        String REGISTER_USER = BASE_URL_MOMENT + "registerUser";
        String UPDATE_FCM_TOKEN = BASE_URL_MOMENT + "updateDeviceToken";
        String MOMENT_DETAIL_BY_ID = BASE_URL_MOMENT + "userDetailById?id=";
        String UPLOAD_LIVE_MOMENTS = BASE_URL_MOMENT + "uploadStory";
        String FETCH_LIVE_MOMENTS = BASE_URL_MOMENT + "fetchStories";
        String DELETE_SELF_MOMENT = BASE_URL_MOMENT + "deleteStoryForUser?id=";
        String UPDATE_REACTION = BASE_URL_MOMENT + "updateStoryReactions";
        String REPORT_MOMENT = BASE_URL_MOMENT + "reportStory";
    }
}
