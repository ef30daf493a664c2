/*
 * Shows a live camera preview above a horizontal strip of device images, and takes a picture when
 * the capture button or either volume key is pressed. Each picture is written as a JPEG under
 * DCIM/Camera, and the preview view is then rebuilt with the current camera and the remembered
 * flash mode. The new picture goes to the front of the session list, which is handed back to the
 * gallery adapter. The static safeToTakePicture flag gates captures: a capture attempt clears it,
 * and the picture callback sets it again once the file is saved. The adapter reports touches,
 * which show a compressed copy in an overlay, and selections, which the send button returns as
 * paths under KEY_SELECTED_LIST before finishing.
 */
package com.galderex.hide.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.camera.CameraPreviewClass.Flash;
import com.galderex.hide.utils.CompressImgClass;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraPreviewActivity extends Activity {

    /**
     * Tag for the flag log in logSafeToTakePic and the save-error messages.
     */
    public static String TAG = "CameraPreviewActivity";

    /**
     * Built once in onCreate and shared by the capture button and the volume keys, so both save
     * pictures the same way.
     */
    private Camera.PictureCallback mPictureCallback;
    private Cursor cursor;
    private GalleryAdapter adapter;
    private int columnIndex = 1;
    /**
     * Replaced by a new instance after each saved picture and after a failed takePicture, so
     * handlers must read this field at call time and not keep an old reference.
     */
    private CameraPreviewClass cameraPreviewClassObj;
    private ImageView flashButton, otherCamera, sendBtn, scaledPicView;
    private RecyclerView galleryView;
    private ImageButton captureButton;
    private FrameLayout previewLay;
    private int clicks = 0;
    /**
     * Set only by the adapter's passSelectedImgListToActivity; the send button walks it.
     */
    private ArrayList<ClickedImgModel> selectedPicList;

    public static final String KEY_SELECTED_LIST = "selectedList";
    private Animation fadeAnimation;

    /**
     * Passed to every new CameraPreviewClass, so a rebuilt preview keeps the camera chosen with
     * the switch button.
     */
    private int currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Pictures taken in this session, newest first, because each one is inserted at index 0.
     */
    private ArrayList<ClickedImgModel> clickedPicsList = new ArrayList<>();
    public static boolean safeToTakePicture;
    /**
     * Time in milliseconds of the last capture request, set even when the request was ignored.
     */
    long timeStamp = 0;
    /**
     * Remembers the chosen flash mode so it can be reapplied after a preview rebuild or a camera
     * switch; starts as AUTO.
     */
    private CameraPreviewClass.Flash flashEnum = CameraPreviewClass.Flash.AUTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);

        galleryView = findViewById(R.id.gallery_images);
        sendBtn = findViewById(R.id.send_btn);
        scaledPicView = findViewById(R.id.big_img_view);
        setUpSendBtn();
        ArrayList<ClickedImgModel> clickedPicList = new ArrayList<>();
        // The first call finds no adapter yet, so it creates one that shows only MediaStore images
        // with an empty session list.
        loadImages(clickedPicList);

        mPictureCallback = new Camera.PictureCallback() {

            // Receives the JPEG bytes, because the callback is passed as the third argument of
            // takePicture.
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                // The name has one-second resolution, as in IMG_yyyyMMdd_HHmmss.jpg, so a later shot
                // within the same second gets a number, as in IMG_yyyyMMdd_HHmmss_1.jpg.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String currentDateandTime = formatter.format(new Date());
                String imgPicName = "IMG_" + currentDateandTime + ".jpg";

                // The folder is DCIM/Camera on shared external storage.
                File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera");

                File pictureFile = new File(pictureFileDir.getAbsolutePath() + "/"
                        + imgPicName);
                // For example, if IMG_20240101_120000.jpg exists, the loop tries _1, then _2, and
                // so on until a name is free.
                for (int i = 1; pictureFile.exists(); i++) {
                    pictureFile = new File(pictureFileDir, "IMG_" + currentDateandTime + "_" + i + ".jpg");
                }

                // The entry is added before the write so the refreshed strip can show it; the
                // catch blocks remove it again if saving fails.
                ClickedImgModel clickedImgModel = new ClickedImgModel();
                clickedImgModel.setPath(pictureFile.getAbsolutePath());
                clickedImgModel.setChecked(false);
                clickedPicsList.add(0, clickedImgModel);


                try {
                    if (!pictureFileDir.exists()) {
                        // mkdir creates only the Camera folder, so DCIM itself must already exist.
                        pictureFileDir.mkdir();
                    }
                    // The stream is closed even when write throws, and the error then reaches the
                    // catch blocks below.
                    try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                        fos.write(data);
                        fos.flush();
                    }

                    if (previewLay != null) {

                        // After takePicture the camera preview has stopped, so a fresh preview
                        // view is built for the same camera. The saved flash mode is reapplied to
                        // it. Its callback is empty, so the flash button keeps its current
                        // visibility.
                        previewLay.removeView(cameraPreviewClassObj);
                        cameraPreviewClassObj = null;
                        cameraPreviewClassObj = new CameraPreviewClass(CameraPreviewActivity.this, currentCameraId, new CameraClassToActivityCallback() {
                            @Override
                            public void removeFlashBtn() {

                            }
                        });
                        cameraPreviewClassObj.setFlash(flashEnum);
                        previewLay.addView(cameraPreviewClassObj);

                        // The adapter already exists at this point, so this only swaps in the
                        // session list and refreshes the strip.
                        loadImages(clickedPicsList);
                    }

                    // Captures are allowed again only once the file is written and the preview is
                    // rebuilt.
                    safeToTakePicture = true;
                    logSafeToTakePic("OnPicTakenCallback", safeToTakePicture);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.d(TAG, "File not found: " + e.getMessage());
                    // No picture was kept: its entry goes and the preview resumes for the next shot.
                    clickedPicsList.remove(clickedImgModel);
                    cameraPreviewClassObj.startPreview();
                } catch (IOException e) {
                    // FileNotFoundException is an IOException and is caught above; this block
                    // takes the other read and write errors.
                    e.printStackTrace();
                    Log.d(TAG, "Error accessing file: " + e.getMessage());
                    clickedPicsList.remove(clickedImgModel);
                    cameraPreviewClassObj.startPreview();
                }
            }
        };

        captureButton = findViewById(R.id.button_capture);
        captureButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // takePicture returns before the callback runs, and finally clears the
                        // flag whether it succeeded or threw. A second press before the picture is
                        // saved is therefore ignored.
                        if (safeToTakePicture) {

                            try {

                                cameraPreviewClassObj.mCamera.takePicture(null, null, mPictureCallback);

                            } catch (RuntimeException e) {

                                // If takePicture throws, the preview view is rebuilt the same way
                                // as after a saved picture, keeping the camera and flash mode.
                                if (previewLay != null) {

                                    previewLay.removeView(cameraPreviewClassObj);
                                    cameraPreviewClassObj = null;
                                    cameraPreviewClassObj = new CameraPreviewClass(CameraPreviewActivity.this, currentCameraId, new CameraClassToActivityCallback() {
                                        @Override
                                        public void removeFlashBtn() {

                                        }
                                    });
                                    cameraPreviewClassObj.setFlash(flashEnum);
                                    previewLay.addView(cameraPreviewClassObj);
                                }
                                e.printStackTrace();
                            } finally {

                                safeToTakePicture = false;
                                logSafeToTakePic("OnClick_finally", safeToTakePicture);

                            }
                        }

                        timeStamp = new Date().getTime();
                    }
                }
        );


        flashButton = findViewById(R.id.flash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the mode AUTO to ON to OFF to AUTO, starting from the preview's current
                // mode; for example, ON becomes OFF and the icon shows flash off. flashEnum is
                // updated too, so rebuilt previews keep the choice.
                Flash currentFlash = cameraPreviewClassObj.getFlash();

                if (currentFlash == Flash.AUTO) {
                    cameraPreviewClassObj.setFlash(Flash.ON);
                    flashEnum = Flash.ON;
                    flashButton.setImageResource(R.drawable.ic_flash_on);
                } else if (currentFlash == Flash.ON) {
                    cameraPreviewClassObj.setFlash(Flash.OFF);
                    flashEnum = Flash.OFF;
                    flashButton.setImageResource(R.drawable.ic_flash_off);
                } else {
                    cameraPreviewClassObj.setFlash(Flash.AUTO);
                    flashEnum = Flash.AUTO;
                    flashButton.setImageResource(R.drawable.ic_flash_auto);
                }
            }
        });

        otherCamera = findViewById(R.id.camera_switch);
        otherCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reuses the same preview view but swaps its Camera. The old camera must be
                // released first, because Camera.open throws while that camera is still held.
                if (cameraPreviewClassObj.inPreview) {
                    cameraPreviewClassObj.stopPreview();
                }
                // release the current camera before switching
                cameraPreviewClassObj.mCamera.release();

                //swap the id of the camera to be used
                if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    // The icon shows the camera that the next press will switch to.
                    otherCamera.setImageResource(R.drawable.ic_camera_rear);

                } else {
                    currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                    otherCamera.setImageResource(R.drawable.ic_camera_front);
                }

                //this would get the new swapped camera
                cameraPreviewClassObj.mCamera = Camera.open(currentCameraId);


                // getSupportedFlashModes returns null when the camera has no flash control. The
                // button is shown only for more than one mode; a camera listing just one mode
                // hides it. The branches below reapply flashEnum to the new camera.
                List<String> flashList = cameraPreviewClassObj.mCamera.getParameters().getSupportedFlashModes();
                if (flashList != null && flashList.size() > 1) {

                    flashButton.setVisibility(View.VISIBLE);
                    if (flashEnum == Flash.AUTO) {
                        cameraPreviewClassObj.setFlash(Flash.AUTO);
                    } else if (flashEnum == Flash.ON) {
                        cameraPreviewClassObj.setFlash(Flash.ON);
                    } else {
                        cameraPreviewClassObj.setFlash(Flash.OFF);
                    }
                } else {
                    flashButton.setVisibility(View.GONE);
                }

                //adjust the camera to the screen
                cameraPreviewClassObj.adjustCameraAccordingToScreen(currentCameraId);

                try {
                    // Attaches the existing view's surface holder to the newly opened camera; on
                    // failure the error is only logged and the preview is still started.
                    cameraPreviewClassObj.mCamera.setPreviewDisplay(cameraPreviewClassObj.mHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //finally start the camera
                cameraPreviewClassObj.startPreview();
            }

        });
        // Assigned after the callbacks above are built; they test it for null before rebuilding
        // the preview.
        previewLay = findViewById(R.id.camera_preview);
        // Create the preview view and add it to the preview layout.
        cameraPreviewClassObj = new CameraPreviewClass(this, currentCameraId, new CameraClassToActivityCallback() {
            @Override
            public void removeFlashBtn() {

                flashButton.setVisibility(View.GONE);
            }
        });

        previewLay.addView(cameraPreviewClassObj);


    }

    private void setUpSendBtn() {
        // Collects the selected paths in list order, returns them with RESULT_OK and closes the
        // activity. The button is visible only while the adapter reports enableBtnState as true.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selectedPaths = new ArrayList<>();
                for (ClickedImgModel clickedImgModel : selectedPicList) {
                    selectedPaths.add(clickedImgModel.getPath());
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_SELECTED_LIST, selectedPaths));
                finish();
            }
        });
    }

    private void loadImages(ArrayList<ClickedImgModel> clickedPicList) {

        // Asks MediaStore for image IDs only, with the most recently modified first.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] columns = {MediaStore.Images.Media._ID};
        final String orderBy = MediaStore.Images.Media.DATE_MODIFIED;
        Cursor cursor = getContentResolver().query(uri, columns, null, null, orderBy + " DESC");

        // A new horizontal layout manager is set on every call.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        galleryView.setLayoutManager(layoutManager);

        if (adapter != null) {
            // The adapter keeps its first cursor; this one is not needed.
            cursor.close();
            adapter.clickedPicList = clickedPicList;
            adapter.notifyDataSetChanged();
        } else {

            // Created once, with the first cursor and a listener that drives the overlay and the
            // send button.
            adapter = new GalleryAdapter(clickedPicList, CameraPreviewActivity.this, cursor, new ImageTouchListener() {
                @Override
                public void onImageTouch(String imgPath, boolean isContentUri) {

                    // The fade animation is kept in a field and replaced on each touch and each
                    // release.
                    fadeAnimation = AnimationUtils.loadAnimation(CameraPreviewActivity.this, R.anim.fade_in);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Loads and shows the overlay only while it is hidden, so repeated
                            // touch events do not reload it. Any pending Picasso load into the
                            // view is cancelled first.
                            if (scaledPicView.getVisibility() == View.GONE) {

                                Picasso.get().cancelRequest(scaledPicView);

                                if (isContentUri) {
                                    try {
                                        // Both branches compress the image, using the URI path
                                        // type, and load the returned file. Only this branch
                                        // catches errors; it logs them and the overlay is still
                                        // shown.
                                        String compImgPath = new CompressImgClass(CameraPreviewActivity.this).compressImage("" + Uri.parse(imgPath), CompressImgClass.pathType.URI);
                                        Picasso.get().load(new File(compImgPath)).into(scaledPicView);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    String compImgPath = new CompressImgClass(CameraPreviewActivity.this).compressImage(imgPath, CompressImgClass.pathType.URI);
                                    Picasso.get().load(new File(compImgPath)).into(scaledPicView);
                                }
                                scaledPicView.setVisibility(View.VISIBLE);
                                scaledPicView.startAnimation(fadeAnimation);
                            }
                        }
                    });

                }

                @Override
                public void onTouchDisEngaged() {
                    fadeAnimation = AnimationUtils.loadAnimation(CameraPreviewActivity.this, R.anim.fade_out);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The fade-out starts before the view is hidden, so its parent still
                            // draws it fading, and only if it is currently shown.
                            if (scaledPicView.getVisibility() == View.VISIBLE) {

                                scaledPicView.startAnimation(fadeAnimation);
                                scaledPicView.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void passSelectedImgListToActivity(ArrayList<ClickedImgModel> selectedList, boolean enableBtnState) {
                    // Keeps the adapter's list object itself and shows the send button only when
                    // the adapter asks for it.
                    CameraPreviewActivity.this.selectedPicList = selectedList;

                    if (enableBtnState) {
                        sendBtn.setVisibility(View.VISIBLE);
                    } else {
                        sendBtn.setVisibility(View.GONE);
                    }
                }
            });

            galleryView.setAdapter(adapter);
        }
    }

    /**
     * Check if this device has a camera
     */
    private boolean checkCameraHardware(Context context) {
        // Returns whether the package manager reports the camera feature.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.e("onStart()", "invoked");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Both volume keys take a picture and return true, so the event is consumed and the volume
        // does not change; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Log.w("test", "volume_down");

            takePicOnVolumeKeyPressed();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Log.w("test", "volume_UP");

            takePicOnVolumeKeyPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Follows the capture button's steps: it respects the same flag, rebuilds the preview if
     * takePicture throws, and clears the flag in finally.
     */
    private void takePicOnVolumeKeyPressed() {

        if (safeToTakePicture) {

            try {

                cameraPreviewClassObj.mCamera.takePicture(null, null, mPictureCallback);

            } catch (RuntimeException e) {

                if (previewLay != null) {

                    previewLay.removeView(cameraPreviewClassObj);
                    cameraPreviewClassObj = null;
                    cameraPreviewClassObj = new CameraPreviewClass(CameraPreviewActivity.this, currentCameraId, new CameraClassToActivityCallback() {
                        @Override
                        public void removeFlashBtn() {

                        }
                    });
                    cameraPreviewClassObj.setFlash(flashEnum);
                    previewLay.addView(cameraPreviewClassObj);
                }
                e.printStackTrace();
            } finally {

                safeToTakePicture = false;
                logSafeToTakePic("OnClick_finally", safeToTakePicture);

            }
        }

        timeStamp = new Date().getTime();
    }

    /**
     * Logs at error level the caller's label and the flag, as in " OnClick_finally
     * safeToTakePicture false".
     */
    public static void logSafeToTakePic(String methodName, boolean flag) {

        Log.e(TAG, " " + methodName + " safeToTakePicture " + flag);
    }
}
