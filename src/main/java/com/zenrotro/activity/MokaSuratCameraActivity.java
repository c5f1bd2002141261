/*
 * Shows the front camera on a TextureView. onCreate makes a CameraManager and gives the view a
 * listener built around this activity. textureAvailable opens the camera on the listener's surface
 * and size, and onDestroy releases it.
 */
package com.zenrotro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.widget.Toast;

import com.zenrotro.camera.CameraManager;
import com.zenrotro.tv.R;

/**
 * Front camera preview on a TextureView; MokaSuratCameraTextureListener reports when the view's
 * surface is ready.
 */
public class MokaSuratCameraActivity extends Activity {
	protected final String TAG = "US " + MokaSuratCameraActivity.class.getName();

	private CameraManager mCameraManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moka_surat_camera);

		mCameraManager = new CameraManager();

		TextureView cameraView = (TextureView) findViewById(R.id.surat_camera_texture_view);
		cameraView.setSurfaceTextureListener(new MokaSuratCameraTextureListener(this));
	}

	/**
	 * Opens the front camera into the listener's surface once it exists.
	 */
	public void textureAvailable(MokaSuratCameraTextureListener cameraSurfaceTextureListener) {
		// The isOpened check keeps a second surface report from opening the camera again.
		if (!mCameraManager.isOpened) {
			// Also passes the screen's pixel size; a false result only shows a toast.
			boolean isCameraAvailable = mCameraManager.open(cameraSurfaceTextureListener.surfaceTexture,
					cameraSurfaceTextureListener.width, cameraSurfaceTextureListener.height,
					getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);

			if (!isCameraAvailable) {
				Log.i(TAG, "NO FRONT CAMERA");
				Toast.makeText(this, getString(R.string.NO_FRONT_CAMERA), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Released after super.onDestroy, once the activity is going away.
		mCameraManager.release();
	}
}
