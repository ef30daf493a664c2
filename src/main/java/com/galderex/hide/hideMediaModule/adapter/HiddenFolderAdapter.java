/*
 * Lists hidden folders as rows, each with the folder name, the number of images in it and a square
 * cover picture, and highlights one row as the current selection. Binding a row reads the folder's
 * images through HideMedia and loads the cover with Picasso, falling back to ResizeAndLoadImgAsync
 * if Picasso fails. A tap moves the highlight, retitles the hosting activity and then notifies the
 * DirectoryClickListener. A long press goes to the HiddenFolderAdapterCallBack. selectedFolderName
 * drives the highlight, while dirName holds the name returned by getSelectedDirName.
 */
package com.galderex.hide.hideMediaModule.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.hideMediaModule.helper.HideMedia;
import com.galderex.hide.utils.ResizeAndLoadImgAsync;
import com.galderex.hide.utils.Utilities;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class HiddenFolderAdapter extends RecyclerView.Adapter<HiddenFolderAdapter.MyViewHodler> {


  private Context context;
  private List<String>dirsName;
  private HideMedia.DirectoryClickListener directoryClickListener;
  /**
   * Cover edge in pixels, converted from 77dp for the device's density in the constructor.
   */
  private final int THUMBNAIL_SIZE ;
  HiddenFolderAdapterCallBack hiddenFolderAdapterCallBack;

  /**
   * Starts as "Main Album" and changes only through setSelectDirName; the highlight is not drawn
   * from it.
   */
  private  String dirName="Main Album";

  /**
   * Name of the highlighted row, compared with each folder name on bind; it is one StringBuilder
   * edited in place.
   */
  StringBuilder selectedFolderName= new StringBuilder(dirName);

  public HiddenFolderAdapter(Context context, List<String> dirsName,HideMedia.DirectoryClickListener directoryClickListener
  ,HiddenFolderAdapterCallBack hiddenFolderAdapterCallBack) {
    this.context = context;
    this.dirsName = dirsName;
    this.directoryClickListener=directoryClickListener;
    THUMBNAIL_SIZE= Utilities.dpToPx(77,context);
    this.hiddenFolderAdapterCallBack=hiddenFolderAdapterCallBack;
  }

  public void updateSelectedDirName(String string){



   // Replaces the highlighted name without notifying the adapter, so rows already drawn keep their
   // old background until they are rebound.
   selectedFolderName.replace(0,selectedFolderName.length(),string);

  }


  @NonNull @Override
  public MyViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    return new MyViewHodler(LayoutInflater.from(SpyChatApplication.applicationInstance()).inflate(R.layout.row_item_hidden_folder,parent,false));
  }

  @Override
  public void onBindViewHolder(@NonNull final MyViewHodler holder, final int position) {


    final List<String> albums = HideMedia.getMediaFromSelectedDir(dirsName.get(position), "Images");
 // Reversed so that index 0, which supplies the cover, is the last path HideMedia returned.
 Collections.reverse(albums);


    // A recycled row must not show the previous folder's cover, so the pending loads are cancelled
    // and the image cleared.
    Picasso.get().cancelRequest(holder.imageView);
    if (holder.task != null) {
      holder.task.cancel(false);
      holder.task = null;
    }

    holder.dirName.setText("");

    holder.imageView.setImageDrawable(null);

    // The count covers every image path returned, e.g. three images show "3"; an empty folder
    // shows "0" and no cover is requested.
    holder.albumCount.setText(albums.size() + "");

    if (albums.size()>0){
        Log.w("albums.get(0)"," "+albums.get(0));
        Picasso.get().load(new File(albums.get(0))).resize(THUMBNAIL_SIZE,THUMBNAIL_SIZE).centerCrop().into(holder.imageView, new Callback() {
          @Override public void onSuccess() {
            Log.w("Picasso Success"," HiddenFolderAdapter");
          }

          @Override public void onError(Exception e) {
            if (albums.size()>0){
              Log.w("Picasso Error"," HiddenFolderAdapter");
              // A fallback started earlier for this holder is cancelled before the new one is
              // assigned.
              if (holder.task!=null){
                holder.task.cancel(false);
                holder.task=null;
              }
              holder.task=new ResizeAndLoadImgAsync(context,holder.imageView,new File(albums.get(0)));
              holder.task.setCropType(ResizeAndLoadImgAsync.CropType.CENTRE);
              holder.task.execute();
            }
          }
        });
    }


    holder.dirName.setText(dirsName.get(position));

    holder.view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        setSelectDirName(holder.dirName.getText().toString());

        // The highlight moves to this row, and notifyDataSetChanged rebinds every row so the old
        // highlighted one turns gray again before the listener runs.
        selectedFolderName.replace(0,selectedFolderName.length(),"");
         selectedFolderName.append(dirsName.get(position));
        notifyDataSetChanged();
       directoryClickListener.onDirectoryClick(holder,position);

      }
    });

    holder.view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {

        // The default album gets no long-press action, but the press is still consumed by
        // returning true.
        if (!dirsName.get(position).equals("Main Album")){
          hiddenFolderAdapterCallBack.onFolderLongClick(dirsName.get(position),holder,position);
        }


        return true;
      }
    });

    if(selectedFolderName.toString().equals(dirsName.get(position))){
      holder.view.setBackgroundResource(R.drawable.selected_album);
    }else{
      holder.view.setBackgroundColor(context.getResources().getColor(R.color.gray));
    }

  }

  @Override public int getItemCount() {
    return dirsName.size();
  }

  public static class MyViewHodler extends RecyclerView.ViewHolder {

    public TextView dirName;
    public ImageView imageView;
    public TextView albumCount;
    View view;
    ResizeAndLoadImgAsync task;

    public MyViewHodler(@NonNull View itemView) {
      super(itemView);
      this.view=itemView;
      dirName=itemView.findViewById(R.id.folderName);
      imageView=itemView.findViewById(R.id.image);
      albumCount=itemView.findViewById(R.id.folderCount);

    }
  }

  /**
   * Stores the name and sets it as the activity title, so context must be an AppCompatActivity.
   */
  public void setSelectDirName(String selectDirName) {
    this.dirName = selectDirName;

    Log.d("DEBUG_HIDE_MEDIA",selectDirName+" Album is selected now");

    ((AppCompatActivity)context).setTitle(selectDirName);
  }

  public String getSelectedDirName() {
    return dirName;
  }

  public interface HiddenFolderAdapterCallBack{

    void onFolderLongClick(String folderName,MyViewHodler holder,int pos);
  }



}
