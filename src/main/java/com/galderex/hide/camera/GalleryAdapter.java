/*
 * Shows a grid of images in a RecyclerView, putting the entries of clickedPicList first and the
 * MediaStore cursor rows after them, and lets the user pick up to five. onBindViewHolder loads
 * each cell, either from a compressed copy of a file path or from a 180-pixel thumbnail of a
 * content URI, and attaches a touch listener that tells a long press from a short tap. A long
 * press reports the image through ImageTouchListener.onImageTouch and its release through
 * onTouchDisEngaged. A short tap toggles the image in selectedImgList and passes the list to the
 * host. The timer, task, down time and long-press flag are adapter fields shared by all rows, so
 * each new press replaces the previous one's.
 */
package com.galderex.hide.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.utils.CompressImgClass;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

class GalleryAdapter
        extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {
    ImageTouchListener touchListener;
    public ArrayList<ClickedImgModel> clickedPicList;
    private Context context;
    private Cursor cursor;
    private boolean isImageViewTouched;
    /**
     * Picked images in pick order, matched by the string getUriPath returns; it cannot grow past
     * MAX_IMG_SELECT_LIMIT because actionOnClick checks canTakeMoreImage before adding.
     */
    ArrayList<ClickedImgModel> selectedImgList = new ArrayList<ClickedImgModel>(MAX_IMG_SELECT_LIMIT);
    int mPosition = 0;
    private final int columnIndex;
    private static final int MAX_IMG_SELECT_LIMIT = 5;
    /**
     * Shared by every row: the latest ACTION_DOWN overwrites these, and ACTION_UP or ACTION_CANCEL
     * cancels whatever they hold at that moment.
     */
    private Timer timer;
    long downTime = 0;
    private TimerTask task;

    public GalleryAdapter(
            ArrayList<ClickedImgModel> clickedPicList, Context context, Cursor cursor,
            ImageTouchListener listener)
    {
        this.clickedPicList = clickedPicList;
        this.context = context;
        this.cursor = cursor;
        // The index is looked up once; getColumnIndexOrThrow makes construction fail if the cursor
        // has no _ID column.
        this.columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        this.touchListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery_image, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position)
    {
        mPosition = position;
        // Rows are recycled, so the tick and the old bitmap are cleared before the new item is
        // shown.
        holder.ticksImgView.setVisibility(View.GONE);
        holder.imageView.setImageBitmap(null);

        // Positions below clickedPicList.size() are captured images, and the rest map to cursor
        // rows shifted by that size; with 2 captured images, position 5 reads cursor row 3.
        if (clickedPicList != null && position < clickedPicList.size()) {
            // A task with id 0 and no view cancels this holder's earlier thumbnail load and then
            // cancels itself, so a late load cannot draw over this cell.
            handleThumbExtractAsyncObj(0, null,holder);
            CompressImgClass compressImgClass = new CompressImgClass(context);
            // Picasso shows the compressed copy that CompressImgClass produces for the stored file
            // path, not the original file.
            String compressFilePath = compressImgClass.compressImage(getUriPath(position),
                    CompressImgClass.pathType.FILEPATH);
            Picasso.get().load(new File(compressFilePath)).into(holder.imageView);
        }
        else {
            handleThumbExtractAsyncObj(0, null, holder);
            if (clickedPicList != null && clickedPicList.isEmpty()) {
                cursor.moveToPosition(position);
            }
            else {
                cursor.moveToPosition(position - clickedPicList.size());
            }
            int imageId = cursor.getInt(columnIndex);
            // Builds and loads the content URI for this row's _ID in a fresh task, replacing any
            // load still pending for the holder.
            handleThumbExtractAsyncObj(imageId, holder.imageView, holder);
        }

        // Selection lives in selectedImgList, not in the holder, so the tick is restored by path
        // whenever a row is rebound.
        if (isImageSelected(position)) {
            ticksVisibility(true, holder.ticksImgView);
        }

        holder.imageView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Wall-clock time of the press, which the timer task compares against to
                        // measure the hold.
                        final long touchEngagedTime = System.currentTimeMillis();
                        downTime = event.getDownTime();
                        timer = new Timer();
                        // Long press: report the touched image once it has been held for 400 ms
                        task = new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                // Runs on the Timer thread at about 0, 200 and 400 ms. The first
                                // run at or past 400 ms fires once and cancels the timer, so
                                // onImageTouch is called on that background thread, not the UI
                                // thread.
                                if (System.currentTimeMillis() - touchEngagedTime >= 400L) {
                                    isImageViewTouched = true;
                                    // Captured images are reported by file path with isContentUri
                                    // false, and cursor rows by their content URI with true.
                                    if (position <= clickedPicList.size() - 1) {
                                        touchListener.onImageTouch(getUriPath(position), false);
                                        timer.cancel();
                                    }
                                    else {
                                        if (clickedPicList!=null&&clickedPicList.isEmpty())
                                            cursor.moveToPosition(position);
                                        else
                                            cursor.moveToPosition(position - clickedPicList.size());
                                        int imageId = cursor.getInt(columnIndex);
                                        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
                                        touchListener.onImageTouch(uri + "", true);
                                        timer.cancel();
                                    }
                                }
                            }
                        };

                        // Polls every 200 ms, starting at once, instead of making a single delayed
                        // run.
                        timer.scheduleAtFixedRate(task, 0, 200);
                        break;
                    }
                    case MotionEvent.ACTION_SCROLL: {
                        logEvent("ACTION_SCROLL");
                        break;
                    }
                    case MotionEvent.ACTION_OUTSIDE: {
                        logEvent("ACTION_OUTSIDE");
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // onTouchDisEngaged is sent only when the long press fired for this
                        // gesture.
                        if (isImageViewTouched) {
                            isImageViewTouched = false;
                            touchListener.onTouchDisEngaged();
                        }
                        // A short tap toggles the selection
                        if (downTime != 0 && event.getEventTime() - downTime >= 10 && (event.getEventTime() - downTime) < 700L) {

                            actionOnClick(position, holder.ticksImgView);
                        }
                        // Stops the polling, so a release before 400 ms never reports a long
                        // press.
                        if (timer != null) {
                            timer.cancel();
                        }
                        if (task!=null)
                            task.cancel();
                        break;
                    }
                    // A cancelled gesture ends the long press and the timer as ACTION_UP does, but
                    // never toggles selection.
                    case MotionEvent.ACTION_CANCEL: {
                        if (isImageViewTouched) {
                            isImageViewTouched = false;
                            touchListener.onTouchDisEngaged();
                        }
                        if (timer != null) {
                            timer.cancel();
                        }
                        if (task!=null)
                            task.cancel();
                    }
                }
                return false;
            }
        });

        // Because onTouch returns false, the view's own handling runs next. This empty listener
        // makes the view clickable, so it claims ACTION_DOWN and keeps receiving the UP and CANCEL
        // events handled above.
        holder.imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
    }

    private void logEvent(String tag)
    {
        Log.w("MotionEvent ", " " + tag);
    }

    private void ticksVisibility(boolean visibility, ImageView ticksImgView)
    {
        if (visibility)
            ticksImgView.setVisibility(View.VISIBLE);
        else
            ticksImgView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount()
    {
        // Captured images plus cursor rows, for example 2 + 10 = 12; with a null or empty list,
        // only the cursor rows are counted.
        return (clickedPicList != null && clickedPicList.size() > 0) ? clickedPicList.size() + cursor.getCount() : cursor.getCount();
    }

    public class MyViewHolder
            extends RecyclerView.ViewHolder
    {
        private final ImageView imageView;
        private final ImageView ticksImgView;
        /**
         * The thumbnail task last started for this holder, kept so that a rebind can cancel it.
         */
        private ThumbExtractAsync thumbExtract;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            imageView = itemView.findViewById(R.id.gallery_image);
            ticksImgView = itemView.findViewById(R.id.tick_imgview);
        }
    }

    /**
     * Compares this position's path or URI string linearly against selectedImgList, which holds at
     * most five entries.
     */
    private boolean isImageSelected(int position)
    {
        boolean isSelect = false;
        String uriPath = getUriPath(position);
        for (ClickedImgModel clickedImgModelObj : selectedImgList) {
            if (clickedImgModelObj.getPath().equals(uriPath)) {
                isSelect = true;
                break;
            }
        }
        return isSelect;
    }

    private String getUriPath(int position)
    {
        if (clickedPicList != null && !clickedPicList.isEmpty() && position < clickedPicList.size())
            return clickedPicList.get(position).getPath();
        else {
            if (clickedPicList != null && clickedPicList.isEmpty())
                cursor.moveToPosition(position);
            else
                cursor.moveToPosition(position - clickedPicList.size());
            int imageId = cursor.getInt(columnIndex);
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId) + "";
        }
    }

    private boolean canTakeMoreImage()
    {
        if (selectedImgList.size() < MAX_IMG_SELECT_LIMIT)
            return true;
        return false;
    }

    /**
     * Unticks and removes an image that is already selected. Otherwise it ticks and adds the image
     * while fewer than five are held, and shows a toast once the limit is reached.
     */
    private void actionOnClick(int position, ImageView ticksImgView)
    {
        if (isImageSelected(position)) {
            ticksVisibility(false, ticksImgView);
            String uriPath = getUriPath(position);
            for (int i = 0; i < selectedImgList.size(); i++) {
                if (selectedImgList.get(i).getPath().equals(uriPath)) {
                    selectedImgList.remove(i);
                    break;
                }
            }
            // The flag tells the host whether any image is still selected.
            touchListener.passSelectedImgListToActivity(selectedImgList, selectedImgList.size() > 0);
        }
        else {
            if (canTakeMoreImage()) {
                ClickedImgModel clickedImgModelObj = new ClickedImgModel();
                ticksVisibility(true, ticksImgView);
                String uriPath = getUriPath(position);
                clickedImgModelObj.setPath(uriPath);
                // hasUri is true for cursor entries, whose path is a content URI rather than a
                // file path.
                if (clickedPicList != null && !clickedPicList.isEmpty() && position < clickedPicList.size())
                    clickedImgModelObj.setHasUri(false);
                else
                    clickedImgModelObj.setHasUri(true);
                selectedImgList.add(clickedImgModelObj);
                touchListener.passSelectedImgListToActivity(selectedImgList, true);
            }
            else {
                Toast.makeText(context, context.getResources().getString(R.string.max_pic_selected), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * cancel(false) does not interrupt a running task, but it stops onPostExecute from running.
     * The field is cleared first, so a new task is always created and started.
     */
    public void handleThumbExtractAsyncObj(int imageID, ImageView view, MyViewHolder holder)
    {
        if (holder.thumbExtract != null) {
            holder.thumbExtract.cancel(false);
            holder.thumbExtract=null;
        }
        if (holder.thumbExtract== null) {
            holder.thumbExtract= new ThumbExtractAsync(imageID, view);
            holder.thumbExtract.execute();
        }
    }

    class ThumbExtractAsync
            extends AsyncTask<Void, Void, Void>
    {
        int imageID;
        Bitmap thumbImage;
        ImageView view;
        Uri imageUri;

        public ThumbExtractAsync(int imageID, ImageView view)
        {
            this.imageID = imageID;
            this.view = view;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Id 0 with no view is the cancel-only request from onBindViewHolder; cancelling here
            // makes AsyncTask skip onPostExecute.
            if (imageID == 0 && view == null)
                cancel(false);
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageID);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            Log.w("ioTest", " inPostExecute thumbImg : " + thumbImage);
            // Resizes only images larger than 180 by 180 and crops them to fill the cell.
            if (imageUri != null)
                Picasso.get().load(imageUri).resize(180, 180).onlyScaleDown().centerCrop().into(view);
        }
    }

}
