package com.galderex.hide.rating.interfaces;

/**
 * onSubmit receives the whole-star rating when submit is pressed. onRatingChanged receives every
 * raw change.
 */
public interface Rating {
    public void onSubmit(int rating);
    public void onRatingChanged(float rating);
}
