package com.galderex.hide.extraPermissions;

/**
 * A manufacturer's auto-start settings screen: a label, its package and its activity class.
 */
public class IntentComponentModel {

    private String name;
    private String packageName;
    private String activityName;

    public IntentComponentModel(String name, String packageName, String activityName) {
        this.name = name;
        this.packageName = packageName;
        this.activityName = activityName;
    }
}
