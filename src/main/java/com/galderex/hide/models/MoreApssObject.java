/*
 * Holds one entry for a list of other apps: its name, description, icon, id and link, plus a flag
 * that marks the entry as an ad slot instead of an app.
 */
package com.galderex.hide.models;

public class MoreApssObject {

    private String appIcon;
    private String appName, appId, description;
    private String url;
    /**
     * Stays false unless setAdObject is called, because the five-argument constructor doesn't set
     * it.
     */
    private boolean isAdObject = false;

    public MoreApssObject() {
    }

    /**
     * The arguments come in a different order from the fields: name and description first, then
     * icon, id and url.
     */
    public MoreApssObject(String appName, String description, String appIcon, String appId, String url) {
        this.appIcon = appIcon;
        this.appId = appId;
        this.description = description;
        this.appName = appName;
        this.url = url;
    }

    public boolean isAdObject() {
        return isAdObject;
    }

    public void setAdObject(boolean adObject) {
        isAdObject = adObject;
    }

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
