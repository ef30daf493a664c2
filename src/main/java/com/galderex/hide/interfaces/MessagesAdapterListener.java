package com.galderex.hide.interfaces;

/**
 * Tells the conversation list screen which row was tapped.
 */
public interface MessagesAdapterListener {
    void onItemClick(int position);
}
