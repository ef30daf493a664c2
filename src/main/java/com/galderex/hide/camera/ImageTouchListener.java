/*
 * Callbacks through which the gallery adapter reports long presses, their release and selection
 * changes.
 */
package com.galderex.hide.camera;

import java.util.ArrayList;

public interface ImageTouchListener {
  void   onImageTouch(String uri, boolean isContentUri);
  void   onTouchDisEngaged();
  void   passSelectedImgListToActivity(
      ArrayList<ClickedImgModel> selectedImgList, boolean enableBtnState);

}
