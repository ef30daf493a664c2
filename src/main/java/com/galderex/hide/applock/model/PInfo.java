package com.galderex.hide.applock.model;

import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * One installed app of the app lock list: label, package, version and icon.
 */
public class PInfo {

    private String appname = "";
    private String pname = "";
    private String versionName = "";
    private int versionCode = 0;
    private Drawable icon;
    private boolean locked = false;

    public PInfo() {
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Logs the app's label, package and version.
     */
    public void prettyPrint() {
        Log.v("PInfo", appname + "\t" + pname + "\t" + versionName + "\t" + versionCode);
    }
}
