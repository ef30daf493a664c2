package com.galderex.hide.camera;

/**
 * One picture of the camera strip: a file path (new shots) or a MediaStore content Uri.
 */
public class ClickedImgModel {
    private String path;
    private boolean checked;
    private boolean hasUri;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setHasUri(boolean hasUri) {
        this.hasUri = hasUri;
    }
}
