/*
 * Shows hidden images and videos in two pager tabs, each a HiddenMediaFrag, and runs selection,
 * deletion, export and hiding of media for the tab on screen. The floating button opens
 * CustomGalleryActivity for the current media type; the album it returns is moved into the hidden
 * folder by a background task, after which both tabs reload. A long press in a fragment calls
 * onMediaLongPressed, which stores the album and swaps the floating button for the bottom menu;
 * delete and export then act on activeFrag.selectedImages. seletedMediaType and activeFrag follow
 * the current page and are read by every action, while the banner placement is attached in
 * onResume and detached in onPause.
 */
package com.galderex.hide.hideMediaModule.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galderex.hide.R;
import com.galderex.hide.SpyChatApplication;
import com.galderex.hide.activities.BaseActivity;
import com.galderex.hide.hideMediaModule.helper.AlbumsModel;
import com.galderex.hide.hideMediaModule.helper.HideMedia;
import com.galderex.hide.hideMediaModule.v2.fragments.HiddenMediaFrag;
import com.galderex.hide.newBilling.NewBillingSingleton;
import com.galderex.hide.utils.AdMob;
import com.galderex.hide.utils.Constants;
import com.galderex.hide.utils.Utilities;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class HideMediaActivityV2 extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Indexed by page position, so position 0 gives "Images" and 1 gives "Videos", the same order
     * as TabAdapter's pages; onPageSelected turns a position into a type string through this
     * array.
     */
    public String[] mediaTypes =new String[]{"Images","Videos"};
    FloatingActionButton floatingActionButton;
    /**
     * Created in onCreate, then replaced by TabAdapter.instantiateItem with whichever instance the
     * FragmentManager actually shows.
     */
    HiddenMediaFrag hideImage,hideVideo;
    TabAdapter tabAdapter;
    /**
     * Fragment of the page on screen, first set by onAttachFragment and then by onPageSelected;
     * the menu actions, select-all and back handling all read their selection state from it.
     */
    HiddenMediaFrag activeFrag;
    /**
     * Passed to CustomGalleryActivity and matched in onActivityResult to recognise the picked
     * album.
     */
    final int  GALLERY_REQ=101;
    private ViewPager viewPager;
    CardView bottomMenuCard ;
    private ImageView delete,export,selectAll;

     /**
      * Starts as "Images" because page 0 is shown first; it is passed to the gallery, the dialogs,
      * directory creation and destination paths.
      */
     public  String seletedMediaType="Images";
     /**
      * Lets onAttachFragment record only the first fragment attached.
      */
     private boolean isFirstTime=true;
     /**
      * When true, a back press at the top level goes home and finishes instead of the default back
      * behaviour.
      */
     private boolean isFromNotification=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_media_v2);
        setToolbar(this,getResources().getString(R.string.hide_media),false);

        // Each fragment gets a "media" argument naming its type, so one class serves both tabs.
        hideImage=new HiddenMediaFrag();
        Bundle  bundle1= new Bundle();
        bundle1.putString("media","Images");
        hideImage.setArguments(bundle1);

        hideVideo=new HiddenMediaFrag();
        Bundle  bundle2= new Bundle();
        bundle2.putString("media","Videos");
        hideVideo.setArguments(bundle2);

        //bottm menu
        selectAll = findViewById(R.id.selectAll);
        selectAll.setOnClickListener(this);
        delete = findViewById(R.id.action_delete);
        delete.setOnClickListener(this);
        export = findViewById(R.id.action_export);
        export.setOnClickListener(this);
        bottomMenuCard = findViewById(R.id.cardView);
        // Hidden until a long press; showBottomMenu shows it and the floating button in turn.
        bottomMenuCard.setVisibility(View.GONE);

        //Tablayout
        TabLayout tabLayout =findViewById(R.id.tab);
        viewPager=findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        // Tab titles come from TabAdapter.getPageTitle once the adapter is set below.
        tabLayout.setupWithViewPager(viewPager);
        tabAdapter = new TabAdapter(getSupportFragmentManager());

        viewPager.setAdapter(tabAdapter);

        //FAB
        floatingActionButton=findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(HideMediaActivityV2.this, CustomGalleryActivity.class);
                // The current tab's type tells the gallery which kind of media to offer; the
                // chosen album returns in onActivityResult under "album".
                intent.putExtra("media",seletedMediaType);
                startActivityForResult(intent,GALLERY_REQ);
            }
        });

        // Only the starting type is prepared here; MoveAysnc and hideAlbum call createNewDir for
        // each destination folder before moving.
        HideMedia.initMediaDirectory(seletedMediaType);


        // Any failure while reading the extras leaves isFromNotification false.
        try{
            //set when the activity is launched from a notification
            if (getIntent()!=null && getIntent().getExtras()!=null){
                isFromNotification=getIntent().getExtras().getBoolean("isFromNotification",false);
            }
        }catch (Exception e){ }

    }




    /**
     * Updates the current type and active fragment, then ends any long-press selection in that
     * fragment by clearing the mode flag, the checked positions and the selected paths, so a
     * selection never carries over between tabs; the bottom menu is hidden either way.
     */
    public void onPageSelected(int i) {
        seletedMediaType=mediaTypes[i];
        // FragmentPagerAdapter.instantiateItem returns the fragment already added for this
        // position, and the override also refreshes hideImage or hideVideo.
        activeFrag =(HiddenMediaFrag) tabAdapter.instantiateItem(viewPager, i);
        if( activeFrag!=null && activeFrag.folderImagesAdapter!=null) {
            if(activeFrag.folderImagesAdapter.longPressOn) {
                activeFrag.folderImagesAdapter.longPressOn = false;
                activeFrag.folderImagesAdapter.sparseBooleanArray.clear();
                activeFrag.selectedImages.clear();
                activeFrag.folderImagesAdapter.notifyDataSetChanged();
            }
        }
        showBottomMenu(false);
    }

    //this will be triggered for first fragment
    @Override
    public void onAttachFragment(androidx.fragment.app.Fragment fragment) {
        //this will only execute once
        if(isFirstTime){
            activeFrag=(HiddenMediaFrag) fragment;
            isFirstTime=false;
        }
        super.onAttachFragment(fragment);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }


    @Override
    public void onPageScrollStateChanged(int i) {

    }


    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.selectAll){
            selectActionInFragment( activeFrag );
        }
        else if(v.getId()==R.id.action_delete){

            HideMedia.createConfirmDialog(this,getResources().getString(R.string.delete)+" "+seletedMediaType,
                    seletedMediaType+" "+getResources().getString(R.string.delete_permantly),R.drawable.deleimage, new HideMedia.ConfirmDialog() {
                        @Override
                        public void onClickYes(DialogInterface dialog, int id) {
                            // In this class showBottomMenu(true) is called only from
                            // onMediaLongPressed, which sets longPressAlbum first; the callback
                            // removes the deleted paths from that album so the fragment's
                            // refreshed list drops them.
                            HideMedia.deleteMedia(activeFrag.selectedImages,new HideMedia.MoveEventAware() {
                                @Override
                                public void OnMediaMoveCompelete(List<String> path) {
                                     longPressAlbum.getImageoffodler().removeAll(path);
                                     activeFrag.fullscreenNotifyAction(longPressAlbum);
                                     showBottomMenu(false);
                                }
                            });


                        }
                    });
        }
        else if(v.getId()==R.id.action_export){
            HideMedia.createConfirmDialog(this,getResources().getString(R.string.export)+" "+seletedMediaType,
                    seletedMediaType+" "+getResources().getString(R.string.move_to_phone_gallery), R.drawable.export, new HideMedia.ConfirmDialog() {
                        @Override
                        public void onClickYes(DialogInterface dialog, int id) {
                            // Same flow as delete, but the selected files go to the phone gallery;
                            // the callback removes the moved paths from longPressAlbum, refreshes
                            // the fragment and hides the menu.
                            HideMedia.moveToAlbum2( activeFrag.selectedImages,"",HideMediaActivityV2.this,seletedMediaType,new HideMedia.MoveEventAware() {
                                @Override
                                public void OnMediaMoveCompelete(List<String> path) {
                                    longPressAlbum.getImageoffodler().removeAll(path);
                                    activeFrag.fullscreenNotifyAction(longPressAlbum);
                                    showBottomMenu(false);
                                }
                            });

                        }
                    });
        }


    }


    AlbumsModel longPressAlbum;
    /**
     * Keeps the album the long press happened in; the delete and export callbacks remove processed
     * paths from its image list.
     */
    public void onMediaLongPressed(AlbumsModel longPressAlbum) {
            this.longPressAlbum=longPressAlbum;
        showBottomMenu(true);
    }

    /**
     * The bottom menu and the floating button are never visible together; the same flag goes to
     * the active fragment so its list's bottom margin follows the menu.
     */
    public void showBottomMenu(boolean isShow) {
        if(isShow){
            bottomMenuCard.setVisibility(View.VISIBLE);
            floatingActionButton.setVisibility(View.GONE);
        }else {
            bottomMenuCard.setVisibility(View.GONE);
            floatingActionButton.setVisibility(View.VISIBLE);
        }
        if(activeFrag!=null)
        activeFrag.setBottomMarginToRecyler(isShow);
    }


    /**
     * The adapter's selectAll flag decides the direction. Example: with the flag false and an
     * album of 5 paths, the flag turns true, the icon switches to the selected form and all 5
     * paths join selectedImages; a second tap removes those same 5. The fragment's adapter and
     * albumModel must be set before this runs.
     */
    private void selectActionInFragment(HiddenMediaFrag frag){
           if(frag==null ) return;

            if (frag.folderImagesAdapter.selectAll) {
                frag.folderImagesAdapter.selectAll = false;
                selectAll.setImageResource(R.drawable.ic_action_selectall);
                frag.selectedImages.removeAll(frag.albumModel.getImageoffodler());
                frag.selectAll(false);
            }
            else{
                frag.folderImagesAdapter.selectAll = true;
                frag.selectAll(true);
                selectAll.setImageResource(R.drawable.ic_action_selectedall);
                frag.selectedImages.addAll(frag.albumModel.getImageoffodler());
            }
            frag.folderImagesAdapter.notifyDataSetChanged();

    }


    // handles media picked in the gallery and results of the full screen viewer
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY_REQ && data != null) {
            // Kept in the field as well as handed to the task, which moves the album's media into
            // the hidden folder.
            albumsModel=(AlbumsModel) data.getSerializableExtra("album");
             new MoveAysnc(albumsModel,HideMediaActivityV2.this).execute();
        }

        if(requestCode== 98 &&  data!=null) {
            AlbumsModel albumModel=(AlbumsModel) data.getSerializableExtra("PASSED_IMG_PATH_LIST");
            // The album returned under PASSED_IMG_PATH_LIST is handed to the active fragment
            // through fullscreenNotifyAction.
            activeFrag.fullscreenNotifyAction(albumModel);
        }
    }

   AlbumsModel albumsModel;
    /**
     * Shows a waiting dialog, moves every URI of the album into the hidden folder off the main
     * thread, then closes the dialog and reloads both tabs; as an inner class it reads the
     * activity's seletedMediaType and isDestroyed.
     */
    class MoveAysnc extends AsyncTask<Void,Void,Boolean>{
        AlbumsModel albumsModel;
        Context context;
        private String destPath;
        AlertDialog dialog;
        public MoveAysnc(AlbumsModel albumsModel,Context context) {
            this.albumsModel = albumsModel;
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            View customLayout = View.inflate(context, R.layout.waiting_loader,null);
            builder1.setView(customLayout);
            dialog = builder1.create();
            dialog.show();


            // Reset before the moves; onPostExecute shows the manual-delete toast only if it is
            // false afterwards, then sets it back to true.
            HideMedia.isImageDeletedSusfully=true;
            //might be that folder exist earlier.
            HideMedia.createNewDir(albumsModel.getFolderName(),seletedMediaType);
            // Example: type "Videos" and folder "Camera" give PATH_TO_HIDE_HIDDEN_FOLDER +
            // "/Videos/Camera". Built on the UI thread before the work starts, so a tab switch
            // during the move does not change the destination.
            destPath=Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER+"/"+seletedMediaType+"/"+albumsModel.getFolderName();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Entries are URI strings, moved one at a time into the same destPath.
            for (String img:albumsModel.getImageoffodler()){
                Uri uri=Uri.parse(img);
                HideMedia.moveToAppFolder2(context,uri,destPath,0,null);
            }

            return true;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The dialog is closed first, then both tabs reload, since either list may show the
            // moved media. A screen destroyed meanwhile, e.g. by a rotation, has lost the dialog's
            // window and its tabs' views; the screen that replaced it lists the folders itself.
            if(!isDestroyed()) dialog.dismiss();
            if(hideImage!=null && !isDestroyed())
            {
                hideImage.setGalleryData();
            }
            if(hideVideo!=null && !isDestroyed())
            {
                hideVideo.setGalleryData();
            }
            //show any toast if some of image not deleted.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(!HideMedia.isImageDeletedSusfully ){
                        Toast.makeText(SpyChatApplication.applicationInstance(), R.string.media_image_moved_manually_delete, Toast.LENGTH_LONG).show();
                        HideMedia.isImageDeletedSusfully=true;
                    }
                }
            });
        }
    }



    /**
     * Does the same moves as MoveAysnc, but on the calling thread and without the waiting dialog
     * or the toast check, then reloads both tabs.
     */
    public void hideAlbum(AlbumsModel albumsModel) {
        HideMedia.createNewDir(albumsModel.getFolderName(),seletedMediaType);
        String destPath=Constants.HideMediaConstant.PATH_TO_HIDE_HIDDEN_FOLDER+"/"+seletedMediaType+"/"+albumsModel.getFolderName();
        for (String img:albumsModel.getImageoffodler()){
            Uri uri=Uri.parse(img);
            HideMedia.moveToAppFolder2(this,uri,destPath,0,null);
        }
        //now refresh both lists
        if( hideImage!=null) {
            hideImage.setGalleryData();
        }
        if (hideVideo!=null) hideVideo.setGalleryData();
    }


    /**
     * Three levels: inside a folder with a selection, back clears it and hides the menu; inside a
     * folder without one, it reloads the folder list and leaves the folder; at the top it goes
     * home or falls back to the default. The title is reset whenever a folder was open.
     */
    @Override
    public void onBackPressed() {
        if(activeFrag.isInsideFolder){
            if(activeFrag.folderImagesAdapter!=null) {
                if (activeFrag.folderImagesAdapter.longPressOn) {
                    activeFrag.folderImagesAdapter.longPressOn = false;
                    activeFrag.folderImagesAdapter.sparseBooleanArray.clear();
                    activeFrag.selectedImages.clear();
                    activeFrag.folderImagesAdapter.notifyDataSetChanged();
                    showBottomMenu(false);
                }
                else{
                    activeFrag.setGalleryData();
                    activeFrag.isInsideFolder=false;
                }
            }
            getSupportActionBar().setTitle(getResources().getString(R.string.hide_media));
        }else {
            if (isFromNotification){

                // Launched from a notification, back leaves through Utilities.goToHome and
                // finishes this screen.
                Utilities.goToHome(this);
                finish();

            } else {
                super.onBackPressed();
            }
        }
    }







    /**
     * Fixed two pages that return the fragments created in onCreate. After a rotation or a process
     * restore the pager shows the fragments the FragmentManager kept instead, and the fields follow.
     */
    class TabAdapter extends FragmentPagerAdapter {
        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.images);
                case 1:
                    return getResources().getString(R.string.videos);
                default:
                    return super.getPageTitle(position);
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return hideImage;
                case 1:
                    return hideVideo;
                default:
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // Any position other than 0 is stored as hideVideo; getCount limits positions to 0 and
            // 1.
            if (position == 0) hideImage = (HiddenMediaFrag) fragment; else hideVideo = (HiddenMediaFrag) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal mediaTypes.length, since onPageSelected indexes that array by position.
            return 2;
        }
    }


    /**
     * Without the ads purchase, the shared banner view is detached from any earlier parent before
     * being added here, because a View can have only one parent and addView would otherwise throw.
     * Any exception is swallowed, leaving the banner absent.
     */
    private void addPlacementView(int orientation) {


        try {
            boolean isAdsPurchased = NewBillingSingleton.getInstance(this).isAdsPurchased();
            if (!isAdsPurchased) {

                FrameLayout bannerAdFrameLayout = findViewById(R.id.googleBannerAdFrameLayout);

                //get placement view
                View googleBannerAdLayout = AdMob.get().stickyBannerPlacement.getPlacementView();

                if (googleBannerAdLayout != null) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;

                    if (googleBannerAdLayout.getParent() != null) {
                        ViewGroup currentView = (ViewGroup) googleBannerAdLayout.getParent();
                        currentView.removeView(googleBannerAdLayout);
                    }

                    bannerAdFrameLayout.addView(googleBannerAdLayout, lp);
                }
            } else {
                findViewById(R.id.googleBannerAdFrameLayout).setVisibility(View.GONE);

            }
        }catch (Exception e){}
    }



    /**
     * Detaches the shared banner view from whatever parent holds it, so another screen can attach
     * it.
     */
    private void removePlacementView(int orientation) {

        FrameLayout bannerAdFrameLayout = findViewById(R.id.googleBannerAdFrameLayout);

        //get placement view
        View googleBannerAdLayout = AdMob.get().stickyBannerPlacement.getPlacementView();

        if (googleBannerAdLayout != null) {
            if (googleBannerAdLayout.getParent() != null) {
                ViewGroup currentView = (ViewGroup) googleBannerAdLayout.getParent();
                currentView.removeView(googleBannerAdLayout);
            }
        }
    }


    /**
     * Attaches and reloads the banner only without the ads purchase; otherwise its frame is
     * hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean isAdsPurchased =NewBillingSingleton.getInstance(this).isAdsPurchased();
        if(!isAdsPurchased) {
            addPlacementView(-1);
            AdMob.get().stickyBannerPlacement.reload();
        }
        else
        {
            findViewById(R.id.googleBannerAdFrameLayout).setVisibility(View.GONE);

        }
    }

    /**
     * Stops auto reload and detaches the banner before pausing, the reverse of onResume.
     */
    @Override
    protected void onPause() {
        AdMob.get().stickyBannerPlacement.stopAutoReload();
        removePlacementView(-1);
        super.onPause();
    }
    
}
