// Stands in for the device's drawing of a TextureView: Robolectric never draws one, so its SurfaceTexture
// never comes; show() gives it one and tells its listener, as the first frame drawn does on a device.
package stubs.host;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public class DeviceSurface {
	public static void show(TextureView view) {
		if (view.getSurfaceTexture() != null) {
			return;
		}
		SurfaceTexture texture = new SurfaceTexture(0);
		view.setSurfaceTexture(texture);
		if (view.getSurfaceTextureListener() != null) {
			view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
		}
	}
}
