/*
 * Shows a transparent dialog with no title bar that counts down, and reports through
 * CounterCallback when the count ends. ShowWindow starts a background thread and then shows the
 * dialog. That thread sleeps one second per step and posts each decrement to the UI thread. When
 * the count reaches one it calls DismissWindow, which closes the dialog and fires counterfinished.
 */
package com.zenrotro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.zenrotro.tv.R;

public class CounterDialog {

	/**
	 * Starts at 3 and is never reset, so a second ShowWindow on the same instance finds it at 1
	 * and dismisses at once.
	 */
	private int mCountNumber = 3;
	private CounterCallback mCallback;
	private Activity mActivity;
	private Context mContext;
	private TextView counterText;
	protected static final String TAG = "US "+CounterDialog.class.getName();
	/**
	 * Static, so all instances share one dialog, and each new CounterDialog replaces the one that
	 * older instances show and dismiss.
	 */
	private static Dialog myDialog;
	
	public CounterDialog(Context gContext, Activity gActivity, CounterCallback callback) {
		mContext = gContext;
		mActivity = gActivity;
		mCallback = callback;

		myDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.counter_dialog);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		counterText = (TextView)(myDialog.findViewById(R.id.camera_counter_id));
		
	}	
	
	// Counts down once per second on the UI, then dismisses the dialog
	private void CreateCounter() {
	    Thread timer = new Thread() {
	        public void run() {
	            try {
	                while (mCountNumber>1) {
	                    sleep(1000);
	                    mActivity.runOnUiThread(new Runnable() {
	                            public void run() {
	                                // The decrement and setText both run on the UI thread, since
	                                // the view may only be changed there.
	                                mCountNumber--;
	                                counterText.setText(""+mCountNumber);
	                            }
	                    });
	                }
	                DismissWindow();
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }
	        }
	    };
	    
	    timer.start();
	}
	
	/**
	 * Dismisses first and then notifies mCallback, which must be non-null.
	 */
	public void DismissWindow() {
        myDialog.dismiss();
        mCallback.counterfinished();
	}

	public void ShowWindow() {
		CreateCounter();
        myDialog.show();
	}
}
