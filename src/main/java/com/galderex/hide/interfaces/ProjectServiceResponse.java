package com.galderex.hide.interfaces;

import com.galderex.hide.base.BaseInterface;

/**
 * Callback of ProjectService calls. Same shape as BaseInterface, so it can be handed to
 * BaseService.callService.
 */
public interface ProjectServiceResponse extends BaseInterface {

}
