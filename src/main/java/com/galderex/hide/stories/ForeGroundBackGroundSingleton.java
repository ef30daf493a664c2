/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.galderex.hide.stories;

public class ForeGroundBackGroundSingleton {

}
