// Stand-in for the support library's EmojiCompat (support-emoji, not available here): loads no
// emoji font, so text is left to the system font; init reports success to the callbacks.
package android.support.text.emoji;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class EmojiCompat {

	private static volatile EmojiCompat sInstance;

	private final Config mConfig;

	private EmojiCompat(Config config) {
		mConfig = config;
	}

	/**
	 * Creates the shared instance once; the registered callbacks then hear onInitialized on the
	 * main thread.
	 */
	public static EmojiCompat init(Config config) {
		synchronized (EmojiCompat.class) {
			if (sInstance != null) return sInstance;
			sInstance = new EmojiCompat(config);
		}
		final List<InitCallback> callbacks = new ArrayList<>(config.mInitCallbacks);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (InitCallback callback : callbacks) {
					callback.onInitialized();
				}
			}
		});
		return sInstance;
	}

	public abstract static class InitCallback {
		public void onInitialized() {
		}

		public void onFailed(Throwable throwable) {
		}
	}

	public abstract static class Config {
		boolean mReplaceAll;
		final List<InitCallback> mInitCallbacks = new ArrayList<>();

		public Config setReplaceAll(boolean replaceAll) {
			mReplaceAll = replaceAll;
			return this;
		}

		public Config registerInitCallback(InitCallback initCallback) {
			mInitCallbacks.add(initCallback);
			return this;
		}
	}
}
