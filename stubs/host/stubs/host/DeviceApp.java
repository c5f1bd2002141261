// Stands in for the device's part of installing the app under Robolectric: a device puts the app's
// native libraries in a folder of its own (here the one the JNI stand-in is built into) and keeps the
// certificate the package was signed with (here a placeholder: nothing here is signed).
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.zenrotro.app.UStarApp;

import java.io.File;

public class DeviceApp extends UStarApp {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		String libDir = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
		getApplicationInfo().nativeLibraryDir = libDir;
		PackageInfo installed = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
		installed.applicationInfo.nativeLibraryDir = libDir;
		installed.signatures = new Signature[] { new Signature("0123456789abcdef") };
	}
}
