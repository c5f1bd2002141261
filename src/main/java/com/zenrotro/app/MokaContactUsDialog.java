/*
 * Builds a full-screen translucent contact dialog from the contact_us_dialog layout and records a
 * "Contact us" screen event as soon as it is constructed. A main-thread Handler turns incoming
 * messages into long toasts. The back button closes the dialog, and the send button passes the
 * global user's email and password to AppUtil.generateHash. The constructor never shows the
 * dialog, so callers display it through the public myDialog.
 */
package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

public class MokaContactUsDialog {
    private Context mContext;
    public Dialog myDialog;

    public Handler myHandler;

    private EditText mMessage;

    public MokaContactUsDialog(Context context) {
        mContext = context;

        myDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        myDialog.setContentView(R.layout.contact_us_dialog);

        AppUtil.sendGAScreenEvent("Contact us");

        // The handler is bound to the main looper, so messages posted from any thread run on the
        // UI thread, where Toast and dismiss must run.
        myHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj must be a String or the cast throws. Code 2 shows the text and closes
                // the dialog, code 1 shows it and leaves the dialog open, and any other code does
                // nothing.
                if (msg.what == 2) {
                    Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
                    myDialog.dismiss();
                } else if (msg.what == 1) {
                    Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
                }
            }
        };

        mMessage = (EditText) myDialog.findViewById(R.id.message);

        //Go back
        Button backButton = (Button) myDialog.findViewById(R.id.back_button);

        backButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        myDialog.dismiss();
                    }

                });

        //Send hash
        Button sendButton = (Button) myDialog.findViewById(R.id.send_button);

        sendButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        AppUtil.generateHash(
                                UStarApp.gMokaUser.email,
                                UStarApp.gMokaUser.password);
                    }

                });
    }
}
