/*
 * Lets a listener receive the album to open for a folder.
 */
package com.galderex.hide.hideMediaModule.v2;

import com.galderex.hide.hideMediaModule.helper.AlbumsModel;

public interface ImagesOfGallery {
    void  goInsideFolder(AlbumsModel albumModel);
}
