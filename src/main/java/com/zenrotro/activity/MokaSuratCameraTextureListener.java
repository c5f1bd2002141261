/*
 * Records the state of a camera TextureView's surface, meaning whether it is usable, the surface
 * itself and its size, in public fields. When the surface first becomes available it hands itself
 * to MokaSuratCameraActivity.textureAvailable, so the activity can read those fields. Later size
 * changes only update the fields and do not notify the activity.
 */
package com.zenrotro.activity;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

/**
 * This class is used to listen to surface texture events coming from the 
 * camera streaming system.
 * 
 */
public class MokaSuratCameraTextureListener implements TextureView.SurfaceTextureListener
{
	protected final String 		  TAG 			= "US "+MokaCameraTextureListener.class.getName();
	public SurfaceTexture 	surfaceTexture;
	public int 				width;
	public int 				height;
	/**
	 * True from onSurfaceTextureAvailable until onSurfaceTextureDestroyed.
	 */
	public Boolean 			isAvailable 		= false;
    private MokaSuratCameraActivity mActivity = null;
    
    public MokaSuratCameraTextureListener(MokaSuratCameraActivity activity)
    {
    	mActivity = activity;
    }
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) 
	{
		Log.i(TAG,"onSurfaceTextureAvailable()");
		isAvailable = true;
		surfaceTexture = surface;
		this.width = width;
		this.height = height;
		mActivity.textureAvailable(this);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) 
	{
		Log.i(TAG,"onSurfaceTextureSizeChanged()");
		surfaceTexture = surface;
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) 
	{
		Log.i(TAG,"onSurfaceTextureDestroyed");
		isAvailable = false;
		surfaceTexture = surface;
		// Returning false tells the TextureView not to release the SurfaceTexture itself, which
		// leaves releasing it to other code.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) 
	{
		surfaceTexture = surface;
	}

}
