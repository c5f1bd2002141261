// Stand-in for the support library's EmojiCompat configuration that names a downloadable emoji
// font; the EmojiCompat stand-in downloads nothing.
package android.support.text.emoji;

import android.content.Context;
import android.support.v4.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {

	private final Context mContext;
	private final FontRequest mRequest;

	public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
		mContext = context.getApplicationContext();
		mRequest = request;
	}
}
