/*
 * Shows the splash layout and, when a network is present, starts the CheckAppValidity task and a
 * background thread that polls it every 500 ms until it stops. Once polling ends, either a second
 * thread waits 1.5 s, sets up a KarakoPaymentController and opens SplashVideoActivity from its
 * inventory callback, or, if the app may not run, a dialog appears whose OK button ends the
 * process. Without a network only a toast appears and none of this starts.
 */
package com.zenrotro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.zenrotro.app.UStarApp;
import com.zenrotro.network.Connectivity;
import com.zenrotro.payment.KarakoPaymentController;
import com.zenrotro.services.CheckAppValidity;
import com.zenrotro.tv.R;
import com.zenrotro.user.AfterPaymentInventoryCallback;
import com.zenrotro.util.AppUtil;

public class SplashImageActivity extends Activity {

    /**
     * Set to this in onCreate; it serves as the context of the no-network toast.
     */
    public SplashImageActivity mSplashImageActivity;
    final String TAG = "US " + SplashImageActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout's strings load in the stored language, "en"
        // when none is saved.
        AppUtil.setLocale(this, UStarApp.gSettings.getSetting("LOCALE", "en"));
        AppUtil.addUncaughtExceptionHandler(this);

        setContentView(R.layout.activity_splash_image);

        mSplashImageActivity = this;


        if(!Connectivity.hasNet(this)){
            Toast.makeText(mSplashImageActivity, "Please enable network device!", Toast.LENGTH_SHORT).show();
        }
        else {

            // Start the app validity check
            final CheckAppValidity validityRequest = new CheckAppValidity();
            // Runs on its own; the polling thread reads progress through isAppValidityCheckRunning
            // and the verdict through isAppAllowedToRun.
            validityRequest.execute(new Context[]{this});

            // Below API 21 a long notice is shown, but startup continues.
            if (Build.VERSION.SDK_INT < 21) {
                Toast.makeText(this, getString(R.string.APK_4X_MESSAGE), Toast.LENGTH_LONG).show();
            }

            Thread validityThread = new Thread() {
                // Milliseconds waited so far. It reaches 2000 after the fourth sleep, and from
                // then on each further pass posts a wait toast: a 3 s check shows toasts at 2000,
                // 2500 and 3000.
                int sleepedSum = 0;
                public void run() {
                    try {
                        while (validityRequest.isAppValidityCheckRunning()) {
                            boolean isRunning = validityRequest.isAppValidityCheckRunning();
                            if (isRunning) {
                                Log.d(TAG, "Rackspace checking is running!!!!!");
                            }

                            if (isRunning) {
                                sleep(500);
                                sleepedSum += 500;
                                if (sleepedSum >= 2000) {
                                    // Toasts have to be posted to the UI thread because this loop
                                    // runs on a background thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SplashImageActivity.this, getString(R.string.APP_VALIDITY_WAIT), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception ex) {
                        AppUtil.universalException(ex, TAG);
                    } finally {
                        // Runs whether the loop ended normally or through an exception such as an
                        // interrupted sleep, so the verdict is always acted on.
                        if (validityRequest.isAppAllowedToRun()) {

                            Thread splashImageThread = new Thread() {
                                public void run() {
                                    try {
                                        sleep(1500);
                                    } catch (Exception ex) {
                                        AppUtil.universalException(ex, TAG);
                                    } finally {
                                        // Both branches do the same thing: store a new controller
                                        // in UStarApp.gPaymentController and call InitPayment with
                                        // a callback that starts SplashVideoActivity.
                                        if (AppUtil.CheckUserIsLoggedIn()) {
                                            UStarApp.gPaymentController = new KarakoPaymentController(UStarApp.app);
                                            UStarApp.gPaymentController.InitPayment(new AfterPaymentInventoryCallback() {
                                                @Override
                                                public void execute() {

                                                    Intent intent = new Intent(getApplicationContext(), SplashVideoActivity.class);
                                                    startActivity(intent);
                                                }
                                            });

                                        } else {
                                            UStarApp.gPaymentController = new KarakoPaymentController(UStarApp.app);
                                            UStarApp.gPaymentController.InitPayment(new AfterPaymentInventoryCallback() {
                                                @Override
                                                public void execute() {

                                                    Intent intent = new Intent(getApplicationContext(), SplashVideoActivity.class);
                                                    startActivity(intent);
                                                }
                                            });

                                        }
                                    }
                                }
                            };
                            splashImageThread.start();

                        } else {
                            Log.d(TAG, "App not allowed to run");

                            // Showing a dialog needs a thread with a Looper, so this thread
                            // prepares one, shows the dialog and then loops to handle its events.
                            // The dialog cannot be cancelled, so OK, which ends the process, is
                            // the only way out.
                            new Thread() {
                                public void run() {
                                    Looper.prepare();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashImageActivity.this);
                                    builder.setMessage(getString(R.string.APP_VALIDITY_CHECKING))
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    android.os.Process.killProcess(android.os.Process.myPid());
                                                    System.exit(0);
                                                }
                                            });
                                    builder.setCancelable(false);
                                    builder.create().show();

                                    Looper.loop();
                                }
                            }.start();

                        }
                    }
                }
            };

            validityThread.start();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
