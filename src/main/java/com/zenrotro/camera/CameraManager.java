/*
 * Opens the first front-facing camera, picks a recording size and a preview size from the camera's
 * supported sizes by matching fixed candidate resolutions, applies portrait parameters and starts
 * the preview on a caller-supplied SurfaceTexture. open must run first: it fills the candidate
 * lists and stores the camera, surface and front camera info that cameraDisplayRotation and
 * getCameraOrientationAngle read. Only after that does it configure and start the preview. release
 * stops and frees the camera, and the accessors expose the camera handle to other code.
 */
package com.zenrotro.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraManager {

    protected static final String TAG = "US " + CameraManager.class.getName();

    /**
     * Index passed to Camera.open; set by open from getFrontCamera, and 0 until then.
     */
    private int frontCameraId;
    private Camera mCamera;
    private SurfaceTexture mSurface;
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * True only once the preview has started; it stays false when setPreviewTexture fails even
     * though mCamera is then open, unlike isCameraOpen, which only checks mCamera.
     */
    public boolean isOpened = false;
    private Camera.CameraInfo mFrontCameraInfo;

    public int getFrontCameraId() {
        return frontCameraId;
    }

    /**
     * Candidate sizes matched against the camera's sizes on Lollipop and later; rebuilt on each
     * open call, so getOptimalPictureSize depends on open having run.
     */
    private ArrayList<USize> sizes169;
    private ArrayList<USize> sizes43;

    /**
     * Returns false without opening anything when no front-facing camera exists.
     */
    public boolean open(SurfaceTexture surface, int desiredWidth, int desiredHeight, int w, int h) {
        sizes169 = new ArrayList<>();
        sizes169.add(new USize(720,405));
        sizes169.add(new USize(848,480));
        sizes169.add(new USize(960,540));
        sizes169.add(new USize(1024,576));
        sizes169.add(new USize(1280,720));
        sizes169.add(new USize(1366, 768));
        sizes169.add( new USize(1600,900));
        sizes169.add( new USize(1920,1080));

        sizes43 = new ArrayList<>();
        sizes43.add(new USize(1400,1050));
        sizes43.add(new USize(1280,960));
        sizes43.add(new USize(1024,768));
        sizes43.add(new USize(960,720));
        sizes43.add(new USize(800,600));
        sizes43.add(new USize( 640,480));

        Pair<Camera.CameraInfo, Integer> frontCamera = getFrontCamera();
        if (frontCamera == null) {
            return false;
        }

        frontCameraId = frontCamera.second;
        mFrontCameraInfo = frontCamera.first;
        // Camera.open throws a RuntimeException if the camera cannot be connected; it is not
        // caught here, and isOpened stays false.
        mCamera = Camera.open(frontCameraId);
        mSurface = surface;
        mPreviewWidth = desiredWidth;
        mPreviewHeight = desiredHeight;

        // Parameters are applied before the texture is attached and the preview starts, so the
        // chosen preview size is in effect when frames begin.
        cameraDisplayRotation();

        try {
            mCamera.setPreviewTexture(mSurface);
            mCamera.startPreview();
        }
        catch (IOException ioe) {
            Log.e(TAG, ioe.getMessage());
            isOpened = false;
            return isOpened;
        }
        isOpened = true;
        return isOpened;

    }

    public void release() {
        if (mCamera != null) {
            // The preview is stopped before release, and mCamera is cleared so a second call does
            // nothing.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            isOpened = false;
        }
    }

    /**
     * Needs mCamera, mFrontCameraInfo and sizes169 set by open. Video sizes are preferred; when
     * the device reports none (null), preview sizes are used to pick the recording size.
     */
    public void cameraDisplayRotation() {

        Camera.Parameters cameraParams = mCamera.getParameters();

        //Collect and sort the supported sizes
        List<Camera.Size> sizes = cameraParams.getSupportedVideoSizes();
        if (sizes == null) sizes = cameraParams.getSupportedPreviewSizes();

        //Sort by ascending height
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return lhs.height < rhs.height ? -1 : 1;
            }
        });



        Camera.Size optimalVideoRecordingSize = getOptimalPictureSize(sizes);
        USSettings.CAMERA_X_RES = optimalVideoRecordingSize.height;
        USSettings.CAMERA_Y_RES = optimalVideoRecordingSize.width;
        AppUtil.sendGAEvent("Recorder", "Start recording", "Video size:" + USSettings.CAMERA_X_RES + "x" + USSettings.CAMERA_Y_RES);

        // Before Lollipop the preview is fixed at 640x480; otherwise it is matched from the
        // supported preview list in the camera's own order, which is not sorted here.
        if(Build.VERSION.SDK_INT <Build.VERSION_CODES.LOLLIPOP) {
            cameraParams.setPreviewSize(640, 480);
        }
        else{
            Camera.Size size = getOptimalPictureSize(cameraParams.getSupportedPreviewSizes());
            cameraParams.setPreviewSize(size.width, size.height);
        }
        cameraParams.set("orientation", "portrait");

        Log.d(TAG, "Camera rotation" +mFrontCameraInfo.orientation);

        mCamera.setParameters(cameraParams);
        mCamera.setDisplayOrientation(90);

    }

    /**
     * Needs a non-empty list. Example on Lollipop or later with sorted [640x480, 1280x720,
     * 1920x1080]: 640x480 is not in sizes169 but 1280x720 is, so 1280x720 is returned. Before
     * Lollipop an exact 640x480 wins, then any size of height 480, and if neither exists the
     * method falls through to the last entry.
     */
    private Camera.Size getOptimalPictureSize(List<Camera.Size> pictureSizes) {
        System.out.println("Available pictureSizes: ");
        for (Camera.Size size : pictureSizes) {
            System.out.println(size.width + "x" + size.height);
        }
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion < Build.VERSION_CODES.LOLLIPOP) {
            for (Camera.Size size : pictureSizes) {
                if (size.width == 640 && size.height == 480) {
                    System.out.println("Optimal pictureSize: " + size.width + " " + size.height);
                    return size;
                }
            }
            for (Camera.Size size : pictureSizes) {
                if (size.height == 480) {
                    System.out.println("Optimal pictureSize: " + size.width + " " + size.height);
                    return size;
                }
            }
        }
        else if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            for (Camera.Size size : pictureSizes) {
                for(int i=0;i<sizes169.size();i++) {
                    if (size.height == sizes169.get(i).h && size.width == sizes169.get(i).w) {
                        System.out.println("Optimal pictureSize: " + size.width + " " + size.height);
                        return size;
                    }
                }
            }
        }

            System.out.println("Optimal pictureSize: " + pictureSizes.get(pictureSizes.size()-1).width + " " + pictureSizes.get(pictureSizes.size()-1).height);
            return pictureSizes.get(pictureSizes.size()-1);
    }

    /**
     * Scans camera indices in order and returns the first front-facing one with its info, or null
     * if there is none; the single CameraInfo object is refilled on each pass, so the returned one
     * holds the matching camera's data.
     */
    public Pair<Camera.CameraInfo, Integer> getFrontCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return new Pair<>(cameraInfo, i);
            }
        }

        return null;
    }

    /**
     * Sensor orientation in degrees; mFrontCameraInfo is null until open has found a front camera.
     */
    public int getCameraOrientationAngle(){
        return mFrontCameraInfo.orientation;
    }


    public boolean isCameraOpen() {
        return mCamera != null;
    }

    /**
     * Camera.unlock lets another process use the camera; does nothing when no camera is held.
     */
    public void unlock() {
        if (mCamera != null) {
            mCamera.unlock();
        }
    }

    public Camera getCamera() {
        return mCamera;
    }



    /**
     * Width and height pair used only for matching against Camera.Size values.
     */
    private class USize{
        int w;
        int h;
        public USize(int _w, int _h) {h = _h; w = _w;}
    }

}
