package com.galderex.hide.dto;

/**
 * One of our own ads: image url, click action and button text ({image, action, button} in the
 * ads json).
 */
public class OurAdsModel {

    private String imageUrl;
    private String clickAction;
    private String btnText;

    public OurAdsModel() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getClickAction() {
        return clickAction;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }
}
