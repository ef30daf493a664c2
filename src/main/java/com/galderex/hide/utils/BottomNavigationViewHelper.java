/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.galderex.hide.utils;

public class BottomNavigationViewHelper {

}
