/*
 * Pages through image file paths, building a new SlideImageFragment for each page with the path
 * under the "filepath" argument.
 */
package com.galderex.hide.hideMediaModule.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galderex.hide.hideMediaModule.ui.fragments.SlideImageFragment;

import java.util.ArrayList;

public class ImageSlideAdapter extends FragmentStatePagerAdapter {

  private SlideImageFragment fragment;
  ArrayList<String>filesPath;

  public ImageSlideAdapter(FragmentManager fm, ArrayList<String> filesPath) {
    super(fm);
    this.filesPath=filesPath;
  }

  @Override public Fragment getItem(int position) {

    Bundle bundle = new Bundle();
    bundle.putString("filepath",filesPath.get(position));
    // The field keeps only the most recently created page.
    fragment = new SlideImageFragment();
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override public int getCount() {
    return filesPath.size();
  }


  @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    super.destroyItem(container, position, object);
  }

  @Override public int getItemPosition(@NonNull Object object) {

    // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
    // changed filesPath list shows instead of stale pages.
    return POSITION_NONE;

  }
}
