package com.zenrotro.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * Queues the push messages that arrive on the websocket thread and shows them one at a time in a
 * window over the given activity (PushMsgActivity).
 */
public class PUSHMessageController {

	protected final String TAG = "US " + PUSHMessageController.class.getName();

	private final ConcurrentLinkedQueue<PUSHMessage> mMessages = new ConcurrentLinkedQueue<PUSHMessage>();
	private AlertDialog mDialog;

	/**
	 * May be called from any thread.
	 */
	public void AddMessage(PUSHMessage message) {
		mMessages.add(message);
	}

	/**
	 * Shows the oldest queued message and removes it from the queue. Shows nothing when the queue
	 * is empty. OK shows the next queued message; back goes to the activity's own back handling.
	 */
	public void PrintNextMessage(final Activity activity) {
		PUSHMessage pushMessage = mMessages.poll();
		if (pushMessage == null) {
			Log.d(TAG, "No push message to show");
			return;
		}

		String text = "";
		try {
			text = new JSONObject(pushMessage.message).getString("message");
		} catch (Exception ex) {
			AppUtil.universalException(ex, TAG);
		}

		String title = pushMessage.title;
		if (title == null || title.isEmpty()) {
			title = activity.getString(R.string.NOTIFICATION);
		}

		DismissWindow();
		mDialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(text)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DismissWindow();
						PrintNextMessage(activity);
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// The window has the focus, so the back key is handed to the activity
						// underneath, which closes the window itself.
						return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
								&& activity.onKeyDown(keyCode, event);
					}
				})
				.create();
		mDialog.show();
	}

	/**
	 * Closes the window that PrintNextMessage opened, if one is open.
	 */
	public void DismissWindow() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
