/*
 * Shows a grid of hidden images or video thumbnails, mixed with native banner ad rows at positions
 * whose path is "add_view". Each ad row takes the next ad from nativeBannerAds when its holder is
 * created and collapses if none is left; binding only acts on media rows. mediaType decides how a
 * media row loads and what a tap does: images go to the HiddenGalleryAdapterCallBack, videos open
 * in another app. In the fragment's context-action mode each row shows a checkbox backed by
 * selectedFiles, and each check change is reported to the MediaSelected listener.
 */
package com.galderex.hide.hideMediaModule.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.hideMediaModule.helper.HideMedia;
import com.galderex.hide.hideMediaModule.ui.fragments.HideGalleryImageFragment;
import com.galderex.hide.utils.ImageResizeUtil;
import com.galderex.hide.utils.ResizeAndLoadImgAsync;
import com.galderex.hide.utils.Utilities;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeBannerAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HiddenImageGalleyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  private HideGalleryImageFragment fragment;
  private List<String> filePaths;
  /**
   * Square thumbnail edge in pixels, converted from 70dp in the constructor.
   */
  int THUMBNAIL_SIZE ;
  /**
   * Paths currently checked; stays null until a row is bound while the fragment is in
   * context-action mode, and updateSelectedList and the getter use it as is.
   */
  List<String>selectedFiles;
  HideMedia.MediaSelected mediaSelected;
  private List<NativeBannerAd>nativeBannerAds;
  public static final int AD_TYPE=1;
  public static final int NORMAL_TYPE=2;
  HiddenGalleryAdapterCallBack callBack;

  /**
   * "Images" selects the image path, any other value the video path; it must be set before a media
   * row is bound, since binding calls equals on it.
   */
  private String mediaType;


  public interface HiddenGalleryAdapterCallBack{
    void onImageViewClick(List<String>files,String path);
  }

  public void setMediaType(String mediaType) {
    this.mediaType = mediaType;
  }

  public void setMediaSelectedListner(HideMedia.MediaSelected mediaSelected){
    this.mediaSelected=mediaSelected;
  }

  public HiddenImageGalleyAdapter(Context context, HideGalleryImageFragment fragment, List<String> filePaths,
      List<NativeBannerAd>nativeBannerAds,HiddenGalleryAdapterCallBack callBack) {
    this.context = context;
    this.fragment = fragment;
    this.filePaths=filePaths;
    THUMBNAIL_SIZE= Utilities.dpToPx(70,context);
    this.callBack=callBack;
    this.nativeBannerAds=nativeBannerAds;

  }

  @NonNull @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    if (viewType==NORMAL_TYPE){
      return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.row_image_gallery,parent,false));
    }else{
      FacebookAdHolder facebookAdHolder=new FacebookAdHolder(LayoutInflater.from(context).inflate(R.layout.row_facebook_ad,parent,false));

      // Ads are taken in order: the first ad holder created uses ads[0] and removes it, so the
      // next one gets what was ads[1]. A holder later recycled for another ad position keeps the
      // ad it was built with.
      if (nativeBannerAds != null && !nativeBannerAds.isEmpty()) {

        final NativeBannerAd ad = nativeBannerAds.get(0);
        facebookAdHolder.adTitle.setText(ad.getAdvertiserName());
        facebookAdHolder.adDesc.setText(ad.getAdBodyText());
        facebookAdHolder.installBtn.setText(ad.getAdCallToAction());
        facebookAdHolder.installBtn.setVisibility(
            ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        List<View>clickableViews=new ArrayList<>();

        clickableViews.add(facebookAdHolder.adTitle);
        clickableViews.add(facebookAdHolder.adDesc);
        clickableViews.add(facebookAdHolder.installBtn);
        clickableViews.add(facebookAdHolder.adIcon);

        facebookAdHolder.sponsoredTxt.setText(ad.getAdTranslation());
        AdChoicesView entryPointAdChoice=new AdChoicesView(context,ad,true);
        facebookAdHolder.adChoice.addView(entryPointAdChoice,0);
        // Hands the ad the row, its icon view and the four views that may respond to clicks.
        ad.registerViewForInteraction(facebookAdHolder.view,facebookAdHolder.adIcon,clickableViews);
        facebookAdHolder.view.setVisibility(View.VISIBLE);


        nativeBannerAds.remove(0);
      }else{
        // no ad available: collapse the row
        facebookAdHolder.view.setVisibility(View.GONE);
        facebookAdHolder.view.setLayoutParams(new RecyclerView.LayoutParams(0,0 ));

      }
     return facebookAdHolder;
    }
  }

  @Override public int getItemViewType(int position) {
      //ad placeholder entries are marked with the path "add_view"
     String path=filePaths.get(position);
    if (path.equals("add_view")){
      return AD_TYPE;
    }else{
      return NORMAL_TYPE;
    }
  }

  @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

    //get item view type of position
    int itemType=getItemViewType(position);

    // Ad rows get no binding; their content was set when the holder was created.
    if (itemType==NORMAL_TYPE) {
      String videoPath=null;
      final MyViewHolder myViewHolder = (MyViewHolder) holder;
      // Made visible again because a video row whose duration could not be read hides it, and this
      // holder may have been that row.
      myViewHolder.rootFrameLay.setVisibility(View.VISIBLE);
      // Set again on every bind from the selection (select-all fills it), so a recycled row does
      // not keep another item's check state. The previous bind's listener goes first, or it
      // would change the selection for its old item.
      myViewHolder.checkBox.setOnCheckedChangeListener(null);
      if (selectedFiles != null && selectedFiles.contains(filePaths.get(position))) {
        myViewHolder.checkBox.setChecked(true);
      } else {
        myViewHolder.checkBox.setChecked(false);
      }
      myViewHolder.imageView.setImageDrawable(null);
      // A fallback load still running for the row's previous item must not draw over this one.
      if (myViewHolder.task != null) {
        myViewHolder.task.cancel(false);
        myViewHolder.task = null;
      }
      if (mediaType.equals("Images")){
        myViewHolder.infoLayout.setVisibility(View.GONE);
        if (filePaths.size() > 0) {
          final File sourceFile = new File(filePaths.get(position));
          Picasso.get().load(sourceFile).placeholder(R.drawable.gallery_icn).error(R.drawable.gallery_icn)
              .resize(THUMBNAIL_SIZE, THUMBNAIL_SIZE).centerCrop().into(myViewHolder.imageView, new Callback() {
            @Override public void onSuccess() {

            }

            // When Picasso cannot decode the file, ResizeAndLoadImgAsync loads it with a centre
            // crop instead, replacing any fallback already held by this holder.
            @Override public void onError(Exception e) {
              if (filePaths.size() > 0) {
                Log.w("Picasso", " Error HiddenImageGalleryAdapter");
                if (myViewHolder.task!=null){
                  myViewHolder.task.cancel(false);
                  myViewHolder.task=null;
                }
                myViewHolder.task=new ResizeAndLoadImgAsync(context,myViewHolder.imageView, sourceFile);
                myViewHolder.task.setCropType(ResizeAndLoadImgAsync.CropType.CENTRE);
                myViewHolder.task.execute();

              }
            }
          });
        }

      }else{
        // For videos, filePaths holds thumbnail paths, and the thumbnail file is loaded straight
        // from that path.
        Picasso.get().cancelRequest(myViewHolder.imageView);
        myViewHolder.infoLayout.setVisibility(View.VISIBLE);

        Picasso.get().load(new File(filePaths.get(position))).resize(THUMBNAIL_SIZE, THUMBNAIL_SIZE).centerCrop().into(
            myViewHolder.imageView);
         // The video's own path is the thumbnail path with "thumbNails/" removed, e.g.
         // dir/thumbNails/a becomes dir/a.
         videoPath=filePaths.get(position).replace("thumbNails/","");
         myViewHolder.videoPath = videoPath;

        myViewHolder.infoLayout.setVisibility(View.VISIBLE);
        try {
          String finalVideoPath = videoPath;
          // Metadata is read off the main thread and the result posted back. context must be an
          // Activity. A result of -1 hides the whole tile. A row rebound meanwhile for another
          // video ignores the result.
          new Thread(new Runnable() {
            @Override
            public void run() {
              final long time = HideMedia.getMetaData(context, finalVideoPath);
              ((Activity)context).runOnUiThread(new Runnable() {
                @Override public void run() {
                  if (!finalVideoPath.equals(myViewHolder.videoPath)) {
                    return;
                  }
                  if (time == -1) {
                    myViewHolder.rootFrameLay.setVisibility(View.GONE);
                    return;
                  }

                  Log.d(HideMedia.TAG, "Duration " + HideMedia.getDurationFormat(time));
                  myViewHolder.duration_tv.setText(HideMedia.getDurationFormat(time));
                }
              });



            }
          }).start();


        } catch (Exception e) {

        }

      }

      // Captured for the click handler; it stays null for image rows, which never read it.
      String finalVideoPath1 = videoPath;
      myViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          if (mediaType.equals("Images")){
            // Guards against a tap arriving after items were removed and the list became shorter
            // than the bound position.
            if (filePaths.size()>position){
              callBack.onImageViewClick(filePaths,filePaths.get(position));
            }
          }else{

            Intent intent;
            try {
              // The file is exposed through a content provider URI with a read grant so another
              // app can play it; setDataAndType then sets the same URI with the video MIME type.
              intent = new Intent(Intent.ACTION_VIEW, Utilities.getUriWithProvider(context, finalVideoPath1));
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

              intent.setDataAndType(Utilities.getUriWithProvider(context, finalVideoPath1), "video/*");
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              context.startActivity(intent);


            } catch (ActivityNotFoundException e) {
              // Shown when no installed app handles the video intent.
              Toast.makeText(context, context.getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
            }

            Log.d(HideMedia.TAG, "Open video uri :" + filePaths.get(position));
          }


        }
      });

      // Long presses on the thumbnail are handled by the fragment itself, which serves as the
      // View.OnLongClickListener.
      myViewHolder.imageView.setOnLongClickListener(fragment);

      // Attached only after the check state was restored above, so restoring it does not change
      // selectedFiles. Each change reports the new count and the list to mediaSelected, e.g.
      // checking a third row reports 3.
      myViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

          if (b){
            // The contains check keeps a path from being added twice.
            if (!selectedFiles.contains(filePaths.get(position))){
              selectedFiles.add(filePaths.get(position));
            }

          }else{
            try{
              if (selectedFiles.contains(filePaths.get(position))){
                selectedFiles.remove(filePaths.get(position));
              }

            }catch (Exception e){
              e.printStackTrace();
            }

          }

          mediaSelected.onMediaSelected(selectedFiles.size(),selectedFiles);

        }
      });

      // In context-action mode the selection list is created on first need and the boxes are
      // shown; outside it the selection is emptied and the boxes hidden.
      if (fragment.isContextAction){
          if (selectedFiles==null){
            selectedFiles=new ArrayList<>();
          }
        myViewHolder. checkBox.setVisibility(View.VISIBLE);
      }else{
        if (selectedFiles!=null){
          selectedFiles.clear();
        }
        myViewHolder. checkBox.setVisibility(View.GONE);
        // The listener is already attached here, so if the box was checked this call runs it and
        // reports the emptied selection.
        myViewHolder.checkBox.setChecked(false);

      }




    }

  }

  /**
   * Decodes the file through ImageResizeUtil into a bitmap of thumbnail size.
   */
  private Bitmap resize(File file) {
    ImageResizeUtil resizer = new ImageResizeUtil(context);
    return resizer.getResizedBitmap(THUMBNAIL_SIZE, THUMBNAIL_SIZE, Uri.fromFile(file));
  }

  /**
   * Fills or empties selectedFiles, which must already exist; select-all copies every path in
   * filePaths, including the "add_view" entries. Checkboxes change only when rows are rebound,
   * since each bind reads them from this list.
   */
  public void updateSelectedList(boolean selectAll){

    if (selectAll){
      selectedFiles.clear();
      selectedFiles.addAll(filePaths);
      //Selects all items of List

    }else{
      selectedFiles.clear();
       //Unselect all items
    }
  }

  /**
   * Drops every entry equal to one of the given paths; the caller has to notify the adapter so the
   * grid matches the shorter list.
   */
  public void removeMovedPathFromFilePath(List<String>path){
    filePaths.removeAll(path);
  }

  /**
   * Returns the live selection list itself, or null if no row has been bound in context-action
   * mode.
   */
  public List<String> getSelectedMediaPathList(){
    return selectedFiles;
  }

  @Override public int getItemCount() {
    return filePaths.size();
  }

  public static class MyViewHolder extends RecyclerView.ViewHolder {

    ImageView imageView;
    FrameLayout rootFrameLay;
    CheckBox checkBox;
    View view;
    LinearLayout infoLayout;
    TextView duration_tv;
    ResizeAndLoadImgAsync task;
    /**
     * Video path the row is bound to, checked by the duration thread before it writes its result.
     */
    String videoPath;

    public MyViewHolder(@NonNull View itemView) {
      super(itemView);
      this.view=itemView;
      imageView=itemView.findViewById(R.id.imgGallery);
      checkBox=itemView.findViewById(R.id.checkbox);
      infoLayout=itemView.findViewById(R.id.infoLayout);
      duration_tv=itemView.findViewById(R.id.tv_duration);
      rootFrameLay=itemView.findViewById(R.id.rootFrameLay);
    }
  }

  public static class FacebookAdHolder extends RecyclerView.ViewHolder {
    View view;
    TextView adTitle;
    TextView adDesc;
    AdIconView adIcon;
    Button installBtn;
    TextView sponsoredTxt;
    LinearLayout adChoice;

    public FacebookAdHolder(@NonNull View itemView) {
      super(itemView);

      this.view=itemView;
      adTitle=itemView.findViewById(R.id.adTitle);
      adDesc=itemView.findViewById(R.id.adDsc);
      adIcon=itemView.findViewById(R.id.adIcon);
      installBtn=itemView.findViewById(R.id.installBtn);
      sponsoredTxt=itemView.findViewById(R.id.sponsoredTxt);
      adChoice=itemView.findViewById(R.id.adChoice);
    }
  }
}
