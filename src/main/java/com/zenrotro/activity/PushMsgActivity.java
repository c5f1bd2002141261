/*
 * Screen that shows the next pending push message through the app's push message controller. Back
 * dismisses the message window and restarts the app at ToplistActivity.
 */
package com.zenrotro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.zenrotro.app.UStarApp;
import com.zenrotro.tv.R;

public class PushMsgActivity extends AppCompatActivity {

	private final String TAG = "US "+PushMsgActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_msg);

		// Registers this screen as the app's current activity before the controller prints the
		// message into it.
		UStarApp.mCurrentActivity = this;
		Log.d(TAG, "Push Activity Started...");
		UStarApp.app.gPushMessageController.PrintNextMessage(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{         
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	    	Log.d(getClass().getName(), "Back button pressed");
	    	UStarApp.app.gPushMessageController.DismissWindow();

	    	Log.d(TAG, "Starting Moka Performances Activity....");
			Intent MokaActivity 	  = new Intent(this, ToplistActivity.class);
			// NEW_TASK together with CLEAR_TASK starts ToplistActivity in a fresh task and removes
			// the existing back stack, so back cannot return here.
			MokaActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(MokaActivity);
			finish();
	        return true;
	    }

	    // Keys other than back keep their default handling.
	    return super.onKeyDown(keyCode, event);
	}
}
