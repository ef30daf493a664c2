package com.galderex.hide.dto;

/**
 * One row of the conversation list: the newest message of a sender in one app, or an ad slot
 * (isForAd / isForBannerAd).
 */
public class MessageOverviewModel {

    private String sender;
    private String message;
    private String tag;
    private String formattedTimeStamp;
    private boolean isForAd = false;
    private boolean isForBannerAd = false;

    public MessageOverviewModel() {
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFormattedTimeStamp() {
        return formattedTimeStamp;
    }

    public void setFormattedTimeStamp(String formattedTimeStamp) {
        this.formattedTimeStamp = formattedTimeStamp;
    }

    public boolean isForAd() {
        return isForAd;
    }

    public void setForAd(boolean forAd) {
        isForAd = forAd;
    }

    public boolean isForBannerAd() {
        return isForBannerAd;
    }

    public void setForBannerAd(boolean forBannerAd) {
        isForBannerAd = forBannerAd;
    }
}
