/*
 * Marker interface that adds no methods to BaseInterface.
 */
package com.galderex.hide.stories.interfaces;

import com.galderex.hide.base.BaseInterface;

public interface OtherStoryReceiver extends BaseInterface {

}
