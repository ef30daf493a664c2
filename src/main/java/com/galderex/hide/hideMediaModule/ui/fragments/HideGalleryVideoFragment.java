/*
 * Reuses the image gallery fragment for videos. onCreateView only delegates to the parent, so the
 * one override with any effect is getMediaType, which returns "Videos" for this fragment.
 */
package com.galderex.hide.hideMediaModule.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class HideGalleryVideoFragment extends HideGalleryImageFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public String getMediaType() {
        return "Videos";
    }
}
