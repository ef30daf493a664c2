package com.galderex.hide.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview of CameraPreviewActivity. The camera is opened when the view is made and released
 * when its surface goes away.
 */
public class CameraPreviewClass extends SurfaceView implements SurfaceHolder.Callback {

    public enum Flash {AUTO, ON, OFF}

    public Camera mCamera;
    public SurfaceHolder mHolder;
    public boolean inPreview = false;

    private Context context;
    private int cameraId;
    private CameraClassToActivityCallback callback;
    private Flash flash = Flash.AUTO;

    public CameraPreviewClass(Context context, int cameraId, CameraClassToActivityCallback callback) {
        super(context);
        this.context = context;
        this.cameraId = cameraId;
        this.callback = callback;
        mHolder = getHolder();
        mHolder.addCallback(this);

        mCamera = Camera.open(cameraId);
        List<String> flashModes = mCamera.getParameters().getSupportedFlashModes();
        if (flashModes == null || flashModes.size() <= 1) {
            callback.removeFlashBtn();
        } else {
            setFlash(flash);
        }
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
        String mode;
        if (flash == Flash.ON) {
            mode = Camera.Parameters.FLASH_MODE_ON;
        } else if (flash == Flash.OFF) {
            mode = Camera.Parameters.FLASH_MODE_OFF;
        } else {
            mode = Camera.Parameters.FLASH_MODE_AUTO;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // The camera rejects a mode it does not list.
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    public void startPreview() {
        mCamera.startPreview();
        inPreview = true;
        CameraPreviewActivity.safeToTakePicture = true;
        CameraPreviewActivity.logSafeToTakePic("startPreview", CameraPreviewActivity.safeToTakePicture);
    }

    public void stopPreview() {
        mCamera.stopPreview();
        inPreview = false;
    }

    /**
     * Turns the preview to the screen's rotation and picks the preview size closest to the view's
     * shape.
     */
    public void adjustCameraAccordingToScreen(int cameraId) {
        this.cameraId = cameraId;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int degrees = 0;
        switch (((Activity) context).getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(result);

        int width = getWidth();
        int height = getHeight();
        if (result == 90 || result == 270) {
            width = getHeight();
            height = getWidth();
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null && width > 0 && height > 0) {
            Camera.Size best = null;
            double ratio = (double) width / height;
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs((double) size.width / size.height - ratio)
                        < Math.abs((double) best.width / best.height - ratio)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) {
            mCamera = Camera.open(cameraId);
            setFlash(flash);
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null) return;
        if (inPreview) {
            stopPreview();
        }
        adjustCameraAccordingToScreen(cameraId);
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            if (inPreview) {
                stopPreview();
            }
            mCamera.release();
            mCamera = null;
        }
    }
}
