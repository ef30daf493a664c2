/*
 * Shows album names as RecyclerView rows, each inflated from row_album_view with the name in its
 * dir_name text. A tap on a row goes to the DirectoryClickListener with the row's holder and
 * position, so setDirectoryListener has to be called before the first tap.
 */
package com.galderex.hide.hideMediaModule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.hideMediaModule.helper.HideMedia;

import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.MyViewHolder> {

  Context context;
  List<String>albumNames;
  HideMedia.DirectoryClickListener directoryListener;

  public AlbumListAdapter(Context context,List<String>albumNames){
    this.context=context;
    this.albumNames=albumNames;
  }

  public void setDirectoryListener(HideMedia.DirectoryClickListener directoryListener) {
    this.directoryListener = directoryListener;
  }

  @NonNull @Override public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.row_album_view,parent,false));
  }

  @Override
  public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

    holder.dirName.setText(albumNames.get(position));

    holder.view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // position is the value captured when this row was bound, and the listener field is read
        // at tap time, not at bind time.
        directoryListener.onDirectoryClick(holder,position);
      }
    });

  }

  @Override public int getItemCount() {
    return albumNames.size();
  }

  public static class MyViewHolder extends RecyclerView.ViewHolder {

    public TextView dirName;
    /**
     * The whole row view, which receives the click listener.
     */
    View view;

    public MyViewHolder(@NonNull View itemView) {
      super(itemView);
      this.view=itemView;
      dirName=itemView.findViewById(R.id.dir_name);
    }
  }
}
