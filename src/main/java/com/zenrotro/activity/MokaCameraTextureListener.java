/*
 * Records the current SurfaceTexture and its size from TextureView callbacks in public fields.
 * When the texture becomes available, it tells MokaCameraActivityULF through textureAvailable.
 * Size changes and frame updates only refresh the fields, and destruction clears isAvailable.
 */
package com.zenrotro.activity;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

/**
 * This class remembers: 
 * surfaceTexture, width, height
 * Notifies MokaCameraActivityULF when the texture is available.
 */
public class MokaCameraTextureListener implements TextureView.SurfaceTextureListener {
    
	protected final String TAG = "US " + MokaCameraTextureListener.class.getName();
    public SurfaceTexture surfaceTexture;
    public int width;
    public int height;
    public Boolean isAvailable = false;
    private MokaCameraActivityULF mActivity; 
    
    
    /**
     * Constructor
     */
    public MokaCameraTextureListener(MokaCameraActivityULF activity) {
    	mActivity = activity;
    }
    
    /**
     * This is the only callback that notifies the activity. The fields are filled first, so the
     * activity can read them from the listener it receives.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture _surfaceTexture, int _width, int _height) {
        Log.i(TAG, "onSurfaceTextureAvailable()");
        isAvailable = true;
        surfaceTexture = _surfaceTexture; 
        width = _width;
        height = _height;
        mActivity.textureAvailable(this);
    }
 
    public void onSurfaceTextureSizeChanged(SurfaceTexture _surfaceTexture, int _width, int _height) {
        Log.i(TAG, "onSurfaceTextureSizeChanged()");
        surfaceTexture = _surfaceTexture; 
        width = _width;
        height = _height; 
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture, so releasing it is up
     * to the code holding it. The field keeps pointing at that texture, and isAvailable is what
     * marks it as unusable.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture _surfaceTexture) {
        Log.i(TAG, "onSurfaceTextureDestroyed");
        isAvailable = false;
    	surfaceTexture = _surfaceTexture; 
        return false;
    }
 
    /**
     * Called for every new frame. It only replaces the stored reference.
     */
    public void onSurfaceTextureUpdated(SurfaceTexture _surfaceTexture) { 
    	surfaceTexture = _surfaceTexture; 
    }
} // End of class MokaCameraTextureListener
