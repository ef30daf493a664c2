/*
 * One-method callback receiving an int user id and an int position.
 */
package com.galderex.hide.stories.interfaces;

public interface InstaStoryActivityCallback {

	void saveStoryIdInDb(int userId, int position);
}
