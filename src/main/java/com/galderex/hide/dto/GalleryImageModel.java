package com.galderex.hide.dto;

/**
 * One media item of the chat gallery (a content uri), or an ad slot when isForAd is true.
 */
public class GalleryImageModel {

    public long id;
    public String thumbUrl;
    public String fullUrl;
    public String type;
    public String videoName;
    public boolean isForAd = false;

    public GalleryImageModel() {
    }
}
