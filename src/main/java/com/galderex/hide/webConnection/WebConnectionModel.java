package com.galderex.hide.webConnection;

/**
 * Describes one request for WebConnectionHandler: address, method, body and how the answer is
 * cached. Setters return the model so calls can be chained.
 */
public class WebConnectionModel {

    public enum JsonRequestType {
        GET, POST, DELETE, CHAT_MESSAGES_NOTIFICATION
    }

    private String url;
    private JsonRequestType requestType = JsonRequestType.GET;
    private String jsonRequest;
    private boolean forceRefresh = false;
    private boolean shouldCache = false;
    private boolean shouldClearModule = false;
    private boolean shouldSendImmediateResult = false;
    private boolean shouldSendServiceResponseAfterImmediateCacheResponse = false;
    /**
     * Cached rows are tagged with the module; clearing a module deletes its rows. Never null, so
     * the clear-module query can run.
     */
    private String module = "default";
    /**
     * Seconds a cached answer stays fresh (one day).
     */
    private int timeFactor = 24 * 60 * 60;

    public WebConnectionModel() {
    }

    public String getUrl() {
        return url;
    }

    public WebConnectionModel setUrl(String url) {
        this.url = url;
        return this;
    }

    public JsonRequestType getRequestType() {
        return requestType;
    }

    public WebConnectionModel setRequestType(JsonRequestType requestType) {
        this.requestType = requestType;
        return this;
    }

    public String getJsonRequest() {
        return jsonRequest;
    }

    public WebConnectionModel setJsonRequest(String jsonRequest) {
        this.jsonRequest = jsonRequest;
        return this;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public WebConnectionModel setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        return this;
    }

    public boolean isShouldCache() {
        return shouldCache;
    }

    public WebConnectionModel setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public boolean isShouldClearModule() {
        return shouldClearModule;
    }

    public WebConnectionModel setShouldClearModule(boolean shouldClearModule) {
        this.shouldClearModule = shouldClearModule;
        return this;
    }

    public boolean isShouldSendImmediateResult() {
        return shouldSendImmediateResult;
    }

    public boolean isShouldSendServiceResponseAfterImmediateCacheResponse() {
        return shouldSendServiceResponseAfterImmediateCacheResponse;
    }

    public String getModule() {
        return module;
    }

    public int getTimeFactor() {
        return timeFactor;
    }
}
