/*
 * Offers to send an email verification request. checkEmailValidity asks UserService for the
 * account's verification state, reports it to an EmailValidityCallback as 0, 1 or 2, and opens the
 * dialog only when the email is not yet verified. Inside the dialog, the OK button asks
 * UserService to send a verification mail, closes the dialog at once, and shows a toast once the
 * JSON response arrives. The constructor builds the dialog without showing it, so ShowWindow or
 * checkEmailValidity must run before anything appears. Both requests share the same reply shape: a
 * "status" string and a "data" string.
 */
package com.zenrotro.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.dialogs.EmailValidityCallback;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.services.UserService;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MokaEmailValidationDialog {

    private final String TAG = "US " + MokaEmailValidationDialog.class.getName();
    private Dialog myDialog;

    /**
     * Text that replaces every "BBBBBB" placeholder in the layout's main message.
     */
    private String mRequiredText;

    private Activity mContext;


    // These are the code signals for the data field of the callback
    private final int codeTypeNotVerified = 0;
    /**
     * These values are the ones passed to EmailValidityCallback.finished; the local dataSignal
     * numbers in the response switches are a separate mapping.
     */
    private final int codeTypeAlreadyRequested = 1;
    private final int codeTypeVerified = 2;



    /**
     * Only builds the dialog and wires its views; nothing is displayed until ShowWindow is called.
     */
    public MokaEmailValidationDialog(Activity context, String requiredText) {
        mRequiredText = requiredText;
        mContext = context;
        ShowDialog();
    }

    /**
     * Function that generates the dialog and defines the callbacks
     * */
    public void ShowDialog () {
        myDialog = new Dialog(mContext,
                android.R.style.Theme_Translucent_NoTitleBar);
        // Uses the same translucent no-title theme as the other dialogs, so the layout fills the
        // window.
        myDialog.setContentView(R.layout.email_validate);
        // The window background is fully transparent, so only the layout's own background is drawn.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        //Ok text field pressed
        Button okBtn = (Button) myDialog.findViewById(R.id.email_validate_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A new UserService is created on each press, so no service state carries over
                // between requests.
                UserService mUserService =  new UserService();

                mUserService.sendVerificationMail(new JsonDataCallback() {


                    @Override
                    public void processJSONResponse(JSONArray data,
                                                    String status) {

                    }

                    @Override
                    public void processJSONResponse(JSONObject data,
                                                    String status_message) {
                        Log.d(TAG, status_message);
                        try {
                            JSONObject jsonObj = data;
                            String jsonStatus = jsonObj.getString("status");

                            // The comparison ignores case, so "ok" and "Ok" also count as success.
                            if (jsonStatus.equalsIgnoreCase("OK")) {
                                // getString throws if "data" is missing, and the catch below
                                // handles it without showing a toast.
                                String dataRes = jsonObj.getString("data");

                                // If the "data" string is not recognised, the value stays -1 and
                                // falls through to default, so nothing is shown.
                                int dataSignal = -1;
                                switch (dataRes) {
                                    case "VERIFICATION_STARTED":
                                        dataSignal = 0;
                                        break;
                                    case "VERIFICATION_PENDING":
                                        dataSignal = 1;
                                        break;
                                    default:
                                        break;
                                }


                                switch(dataSignal) {
                                    case 0: {
                                        Toast.makeText(mContext, "Verification email sent, please check your mailbox.", Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                    case 1: {
                                        Toast.makeText(mContext, "Verification email already sent, please check your mailbox.", Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                    default:
                                        break;
                                }

                            } else {
                                // This failure branch maps its three known codes to 2, 0 and 1.
                                // All three give the same error toast, and any other code shows
                                // nothing.
                                String dataRes = jsonObj.getString("data");

                                int dataSignal = -1;
                                switch (dataRes) {
                                    case "FAILED_TO_SEND_CODE":
                                        dataSignal = 2;
                                        break;
                                    case "FAILED_TO_SAVE_CODE":
                                        dataSignal = 0;
                                        break;
                                    case "VERIFICATION_EXISTING":
                                        dataSignal = 1;
                                        break;
                                    default:
                                        break;
                                }

                                switch(dataSignal) {
                                    case 0: {
                                        Toast.makeText(mContext, "Server error, failed to send activation email", Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                    case 1: {
                                        Toast.makeText(mContext, "Server error, failed to send activation email", Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                    case 2: {
                                        Toast.makeText(mContext, "Server error, failed to send activation email", Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                    default:
                                        break;
                                }

                            }
                        } catch (Exception e) {
                            // A null response object or missing keys end up here as well, so the
                            // user sees no toast in those cases.
                            AppUtil.universalException(e, TAG);
                        }
                    }

                    @Override
                    public void processNormalResponse(String status_message) {


                    }

                });

                // The dialog closes right after the request call returns, not when the response
                // arrives. The response toasts use the activity context, so they do not depend on
                // the dialog still being open.
                DismissWindow();
            }

        });

        ImageView closeBtn = (ImageView) myDialog.findViewById(R.id.moka_email_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DismissWindow();
            }
        });

        // The text is read back from the layout, so the placeholder must be present in the layout
        // string. If mRequiredText is null, String.replace throws.
        TextView text = (TextView)myDialog.findViewById(R.id.email_validate_main_text);
        String inText = text.getText().toString();
        inText = inText.replace("BBBBBB", mRequiredText);
        text.setText(inText);

        TextView emailText = (TextView)myDialog.findViewById(R.id.email_validate_email);
        // Shows the email saved under "stored_app_email", or an empty string if none has been
        // saved.
        emailText.setText(UStarApp.gSettings.getSetting("stored_app_email", ""));
    }

    /**
     * Function that checks if the email address has been validated
     * */
    public void checkEmailValidity(EmailValidityCallback callback){
        // Each call makes a new service and a new anonymous callback. The result arrives only
        // through the EmailValidityCallback.
        UserService mUserService =  new UserService();

        mUserService.checkEmailVerification(new JsonDataCallback() {


            @Override
            public void processJSONResponse(JSONArray data,
                                            String status) {

            }

            @Override
            public void processJSONResponse(JSONObject data,
                                            String status_message) {
                Log.d(TAG, status_message);
                try {
                    JSONObject jsonObj = data;
                    String jsonStatus = jsonObj.getString("status");

                    // When the status is not OK, the callback is never called and the dialog stays
                    // hidden, so callers cannot tell this case apart from no reply.
                    if (jsonStatus.equalsIgnoreCase("OK")) {
                        String dataRes = jsonObj.getString("data");

                        int dataSignal = -1;
                        // NOT_VERIFIED reports codeTypeNotVerified (0) and shows this dialog.
                        // VERIFICATION_PENDING reports codeTypeAlreadyRequested (1). VERIFIED
                        // reports codeTypeVerified (2).
                        switch (dataRes) {
                            case "NOT_VERIFIED":
                                dataSignal = 0;
                                break;
                            case "VERIFICATION_PENDING":
                                dataSignal = 1;
                                break;
                            case "VERIFIED":
                                dataSignal = 2;
                                break;
                            default:
                                break;
                        }


                        // The callback is invoked before the dialog opens. Only the not-verified
                        // case opens the dialog, and an unrecognised data value leaves the
                        // callback uncalled.
                        switch(dataSignal) {
                            case 0: {
                                callback.finished(codeTypeNotVerified);
                                ShowWindow();
                                break;
                            }
                            case 1: {
                                callback.finished(codeTypeAlreadyRequested);
                                break;
                            }
                            case 2: {
                                callback.finished(codeTypeVerified);
                                break;
                            }
                            default:
                                break;
                        }

                    }
                } catch (Exception e) {
                    AppUtil.universalException(e, TAG);
                }
            }

            @Override
            public void processNormalResponse(String status_message) {}

        });

    }

    /**
     * Function that dismiss the window
     * */
    public void DismissWindow() {
        // Both the OK and close buttons go through this method. Dismissing a dialog that is not
        // showing has no effect.
        myDialog.dismiss();
    }

    /**
     * Function that shows the window
     * */
    public void ShowWindow() {
        // Shows the same Dialog instance that ShowDialog built, so the text and listeners set
        // there stay in place.
        myDialog.show();
    }


}
