package com.galderex.hide.base;

import java.io.Serializable;

/**
 * Serializable so models can travel in Intent extras or Bundles.
 */
public class BaseModel implements Serializable {
    /*set common for what ever error comes*/
    public String error = null;

}
