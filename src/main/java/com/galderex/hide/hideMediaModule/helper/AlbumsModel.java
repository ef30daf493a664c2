package com.galderex.hide.hideMediaModule.helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One media album (folder): its name, cover path and file paths. imageoffodler is the list the
 * screens work on; folderImages is filled while scanning the device gallery. An album with
 * adView set stands for an ad row. Serializable so it can travel in Intent extras.
 */
public class AlbumsModel implements Serializable {

    public String folderName;
    public List<String> folderImages = new ArrayList<>();
    public String folderImagePath;
    private List<String> imageoffodler = new ArrayList<>();
    private boolean adView = false;

    public AlbumsModel() {
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public List<String> getImageoffodler() {
        return imageoffodler;
    }

    public void setImageoffodler(List<String> imageoffodler) {
        this.imageoffodler = imageoffodler;
    }

    public String getFolderImagePath() {
        return folderImagePath;
    }

    public void setFolderImagePath(String folderImagePath) {
        this.folderImagePath = folderImagePath;
    }

    public boolean isAdView() {
        return adView;
    }

    public void setAdView(boolean adView) {
        this.adView = adView;
    }
}
