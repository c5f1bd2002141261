/*
 * TextureView set to be non-opaque and half transparent. It keeps the latest SurfaceTexture from
 * its listener in a public field that other code can read. The SurfaceHolder.Callback methods do
 * nothing.
 */
package com.zenrotro.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;

public class KaraokeVideoView extends TextureView implements 
		SurfaceHolder.Callback {
	
	private final String TAG = "KaraokeVideoView";
	public SurfaceTexture surfaceTexture;
	
	
	public KaraokeVideoView(Context context) {
		super(context);
		initVideoView();
	}

	public KaraokeVideoView(Context context, AttributeSet attrb, int defStyle) {
		super(context, attrb, defStyle);
		initVideoView();
	}

	public KaraokeVideoView(Context context, AttributeSet attrb) {
		super(context, attrb);
		initVideoView();
	}

	/**
	 * Every constructor ends here, so each instance gets the same transparency setup and the same
	 * listener.
	 */
	public void initVideoView() {
		
		Log.i(TAG, "Initializing video view.");
		setOpaque(false);  // important!
		Paint alphaPaint = new Paint();
		alphaPaint.setAlpha(125);
		// The hardware layer is drawn with alphaPaint's alpha of 125 out of 255, and the view
		// alpha is then set to 0.5 as well.
		setLayerType(LAYER_TYPE_HARDWARE, alphaPaint);
	    this.setAlpha(0.5f);
		setSurfaceTextureListener(surfaceTextureListener);
	}
	
    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initVideoView registers it.
     */
    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {


        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface,
                int width, int height) {
        	Log.i(TAG,"Surface texture now avaialble. " + width + "x" + height);
        	
        	surfaceTexture = surface;
           
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                int width, int height) {
        	surfaceTexture = surface;
        	Log.i(TAG,"Resized surface texture: " + width + "/" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        	Log.i(TAG,"onSurfaceTextureDestroyed()");
            // Returning false tells TextureView that this code will release the SurfaceTexture, so
            // surfaceTexture still refers to it after this callback.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        	surfaceTexture = surface;
        }
    };

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
