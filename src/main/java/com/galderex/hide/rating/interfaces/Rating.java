package com.galderex.hide.rating.interfaces;

/**
 * onSumit receives the whole-star rating when submit is pressed. onRatingChanged receives every
 * raw change.
 */
public interface Rating {
    public void onSumit(int rating);
    public void onRatingChanged(float rating);
}
