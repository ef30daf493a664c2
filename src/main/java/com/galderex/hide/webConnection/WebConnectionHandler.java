/*
 * Serves a request from a local cache table, the network, or both, and hands the text to a
 * WebConnectionResponse callback tagged with its source. fetchAsyncRequestForModel looks up a
 * cached row by URL, plus parameters for non-GET requests. It then picks cache, network or both
 * from network state, the model's flags and the row's age. callService sends the request through
 * ApiClient, and every reply goes to checkToSaveDataAndRespond, which may purge a module's rows,
 * caches the reply and reports it. The database helper is opened lazily and shared by these steps.
 */
package com.galderex.hide.webConnection;

import android.content.Context;

import com.galderex.hide.database.helper.DatabaseHelper;
import com.galderex.hide.database.tables.ServiceDataCache;
import com.galderex.hide.utils.Constants.ReceivedFrom;
import com.galderex.hide.utils.Utilities;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.HashMap;
import java.util.List;

/**
 * This class is used to handle the Async service request to make a web connection asynchronously
 * to fetch the data. Responses are cached in the ServiceDataCache table and served from it
 * when the network is unavailable or the cached data is still fresh.
 */
public class WebConnectionHandler {
    /**
     * Opened on first cache access and closed only in finalize; each handler instance has its own
     * helper.
     */
    private DatabaseHelper databaseHelper;

    private void initDatabase(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }
    }

    /**
     * Closes the database connection when the handler is garbage collected, since nothing else
     * here closes it.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    public void fetchAsyncRequestForModel(final Context context, final WebConnectionModel webConnectionModel,
                                          final WebConnectionResponse webConnectionResponse) {
        HashMap<String, Object> dbRequest = new HashMap<>();
        dbRequest.put("url", webConnectionModel.getUrl());
        // GET requests are keyed by URL only; other types also match on the JSON body, so
        // different POST bodies to one URL get separate rows.
        if (webConnectionModel.getRequestType() != WebConnectionModel.JsonRequestType.GET) {
            dbRequest.put("params", webConnectionModel.getJsonRequest());
        }
        final ServiceDataCache dataCache = fetchDataFromCacheTable(context, dbRequest);
        if (dataCache != null) {
            // Offline with a cached row, the stored reply is returned as CONNECTION_FAILURE_CACHE
            // and no request is sent.
            if (!Utilities.isNetworkAvailable(context)) {
                webConnectionResponse.Response(dataCache.response, ReceivedFrom.CONNECTION_FAILURE_CACHE, webConnectionModel);
                return;
            } else {
                //Network is available here
                if (webConnectionModel.isShouldSendImmediateResult()) {
                    // Immediate mode answers from cache at once and then calls the service; the
                    // model's second flag decides whether the caller also hears the network reply,
                    // otherwise that reply is at most saved.
                    webConnectionResponse.Response(dataCache.response, ReceivedFrom.CACHE, webConnectionModel);
                    callService(context, webConnectionModel.isShouldSendServiceResponseAfterImmediateCacheResponse(),
                            dataCache, webConnectionModel, webConnectionResponse);
                } else {
                    // Without force refresh the row is reused while fresh; its age limit comes
                    // from the stored timestamp and the model's time factor.
                    if (!webConnectionModel.isForceRefresh()) {
                        // Below method gives new value based on factor to compare
                        Long time = Utilities
                                .getTimeAfterGivenSeconds(dataCache.timestamp,
                                        webConnectionModel.getTimeFactor());
                        Long curTime = System.currentTimeMillis();
                        // A reply shorter than two characters counts as unusable, so an empty
                        // string forces a call while "{}" of length 2 is served from cache.
                        if (curTime > time || dataCache.response == null || dataCache.response.length() < 2) {
                            callService(context, true, dataCache, webConnectionModel, webConnectionResponse);
                        } else {
                            webConnectionResponse.Response(dataCache.response, ReceivedFrom.CACHE, webConnectionModel);
                        }
                    } else {
                        callService(context, true, dataCache, webConnectionModel, webConnectionResponse);
                    }
                }
            }
        } else {
            // With no cached row the service is called even when offline, and dataCache is null so
            // nothing can fall back to it.
            callService(context, true, dataCache, webConnectionModel, webConnectionResponse);
        }
    }

    /**
     * Returns the first row matching the map's url, and params when that key is present; any
     * database error yields null, which callers treat as a cache miss.
     */
    public ServiceDataCache fetchDataFromCacheTable(Context context, HashMap<String, Object> request) {
        try {
            initDatabase(context);
            if (databaseHelper != null) {
                Dao<ServiceDataCache, Integer> serviceDataCache = databaseHelper.getServiceDataCache();
                if (serviceDataCache != null) {
                    QueryBuilder<ServiceDataCache, Integer> qb = serviceDataCache.queryBuilder();
                    if (request.containsKey("params")) {
                        return serviceDataCache.queryForFirst(qb.where().eq("url", request.get("url"))
                                .and().eq("params", request.get("params")).prepare());
                    } else {
                        return serviceDataCache.queryForFirst(qb.where().eq("url", request.get("url")).prepare());
                    }
                }
            }
        } catch (Exception ignored) {
            return null;
        }
        return null;
    }

    /**
     * Each of the four request types uses a fresh ApiClient and routes the reply to the same
     * save-and-respond step, carrying the flag and cached row through.
     */
    private void callService(final Context context, final Boolean shouldSendResponse, final ServiceDataCache dataCache, final WebConnectionModel webConnectionModel,
                             final WebConnectionResponse webConnectionResponse) {
        switch (webConnectionModel.getRequestType()) {
            case GET:
                (new ApiClient()).jsonGetRequest(context, webConnectionModel.getUrl(),
                        new ApiCallbackResponse() {
                            @Override
                            public void apiResponse(String response) {
                                checkToSaveDataAndRespond(context, response, shouldSendResponse, dataCache, webConnectionModel,
                                        webConnectionResponse);
                            }
                        });
                break;
            case POST:
                (new ApiClient()).jsonRequest(context, webConnectionModel.getUrl(),
                        webConnectionModel.getJsonRequest(), new ApiCallbackResponse() {
                            @Override
                            public void apiResponse(String response) {
                                checkToSaveDataAndRespond(context, response, shouldSendResponse, dataCache, webConnectionModel,
                                        webConnectionResponse);
                            }
                        });
                break;
            case DELETE:
                (new ApiClient()).jsonDeleteRequest(context, webConnectionModel.getUrl(),
                        new ApiCallbackResponse() {
                            @Override
                            public void apiResponse(String response) {
                                checkToSaveDataAndRespond(context, response, shouldSendResponse, dataCache, webConnectionModel,
                                        webConnectionResponse);
                            }
                        });

                break;
            case CHAT_MESSAGES_NOTIFICATION:
                (new ApiClient()).chatMessageNotification(context, webConnectionModel.getUrl(),
                        webConnectionModel.getJsonRequest(), new ApiCallbackResponse() {

                            @Override
                            public void apiResponse(String response) {

                                checkToSaveDataAndRespond(context, response, shouldSendResponse, dataCache, webConnectionModel,
                                        webConnectionResponse);
                            }
                        });
                break;
        }

    }

    /**
     * Runs once per service reply, in the order purge, save, respond.
     */
    private void checkToSaveDataAndRespond(Context context, String response, boolean shouldSendResponse,
                                           ServiceDataCache dataCache, WebConnectionModel webConnectionModel,
                                           WebConnectionResponse webConnectionResponse) {
        // Any other exception, including one thrown from the callback, is swallowed, and the
        // caller may then receive nothing.
        try {
            initDatabase(context);
            // When asked, deletes every cached row of the model's module before saving, so old
            // entries of that module don't outlive the new reply.
            if (webConnectionModel.isShouldClearModule()) {
                Dao<ServiceDataCache, Integer> cacheDao = databaseHelper.getServiceDataCache();
                if (cacheDao != null) {
                    QueryBuilder<ServiceDataCache, Integer> qb = cacheDao.queryBuilder();
                    List<ServiceDataCache> clearModuleData = cacheDao.query(qb.where()
                            .eq("module", webConnectionModel.getModule()).prepare());
                    if (clearModuleData != null && !clearModuleData.isEmpty()) {
                        cacheDao.delete(clearModuleData);
                    }

                }
            }
            if (webConnectionModel.isShouldCache()) {
                if (response != null) {
                    // Save failures are swallowed here so the caller still gets the reply below.
                    try {
                        Dao<ServiceDataCache, Integer> serviceCache = databaseHelper.getServiceDataCache();
                        if (serviceCache != null) {
                            // Reusing the existing row keeps its id, so createOrUpdate replaces it
                            // instead of adding a second row for the same key.
                            ServiceDataCache serviceDataCache = dataCache != null ? dataCache : new ServiceDataCache();
                            serviceDataCache.url = webConnectionModel.getUrl();
                            serviceDataCache.module = webConnectionModel.getModule();
                            serviceDataCache.response = response;
                            serviceDataCache.params = webConnectionModel.getJsonRequest();
                            // The timestamp is stored as milliseconds in text form and read back
                            // by the freshness check.
                            serviceDataCache.timestamp = String.valueOf(System.currentTimeMillis());
                            serviceCache.createOrUpdate(serviceDataCache);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            if (shouldSendResponse) {
                // A null network reply falls back to the cached text, still labelled SERVICE; with
                // no cache either, null is delivered.
                if (response != null) {
                    webConnectionResponse.Response(response, ReceivedFrom.SERVICE, webConnectionModel);
                } else if (dataCache != null && dataCache.response != null) {
                    webConnectionResponse.Response(dataCache.response, ReceivedFrom.SERVICE, webConnectionModel);
                } else if (response == null) {
                    webConnectionResponse.Response(null, ReceivedFrom.SERVICE, webConnectionModel);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public interface ApiCallbackResponse {
        void apiResponse(String response);
    }

    /**
     * Final delivery to the caller; receivedFrom tells whether the text is live, cached, or cached
     * because the device is offline.
     */
    public interface WebConnectionResponse {
        void Response(String response, ReceivedFrom receivedFrom, WebConnectionModel webConnectionModel);
    }

}
