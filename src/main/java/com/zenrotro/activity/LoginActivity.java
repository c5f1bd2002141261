/*
 * Entry screen with three ways in: gFacebookController login, SignUpDialog, and LoginDialog. Every
 * success path ends in StartSingScreen. That method creates and connects a new global
 * WebSocketManager, opens ToplistActivity for premium users or IntroductionActivity for everyone
 * else, and finishes this activity. Lifecycle events and activity results are passed on to
 * gFacebookController. If the device is offline when login is tapped, a dialog offers a way on to
 * MokaPerformancesActivity instead.
 */
package com.zenrotro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrotro.app.LoginDialog;
import com.zenrotro.app.MokaPleaseWaitDialog;
import com.zenrotro.app.SignUpDialog;
import com.zenrotro.app.UStarApp;
import com.zenrotro.dialogs.DialogCallback;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.network.Connectivity;
import com.zenrotro.network.WebSocketManager;
import com.zenrotro.tv.R;
import com.zenrotro.user.USAfterLoginCallback;
import com.zenrotro.util.AppUtil;

/**
 * Login screen: Facebook login, sign up and sign in with an account.
 */
public class LoginActivity extends FragmentActivity {

   
    protected final String TAG = "US " + LoginActivity.class.getName();    
    /**
     * Set to this instance in onCreate. The offline dialog's callback uses it to start the next
     * activity and finish this one.
     */
    public static LoginActivity mLoginActivity;
   
	private Button mSignUpButton;
	private Button mFacebookLoginButton;
	private SignUpDialog mSignUpDialog;
	private LoginDialog mLoginDialog;
	private MokaPleaseWaitDialog mPleaseWaitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mLoginActivity = this;
        
        setContentView(R.layout.activity_login);

        UStarApp.gFacebookController.InitFacebookSession(savedInstanceState, this);
       
      
       
        mSignUpButton = (Button) findViewById(R.id.karako_sign_up_button);
        mFacebookLoginButton = (Button) findViewById(R.id.karako_facebook_login);
        mFacebookLoginButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				AppUtil.sendGAEvent("Facebook button", "press", "Login screen");
		     	// Connectivity is checked before any login attempt. When there is no connection,
		     	// pressing the dialog's "Close" button opens MokaPerformancesActivity and finishes
		     	// this screen, while noPress does nothing.
		     	if(!Connectivity.hasNet(LoginActivity.this))
		     	{
		     		 new UniversalDialog(LoginActivity.this, getString(R.string.LOGIN_FAILED), getString(R.string.NO_CONNECTION), "Close", new DialogCallback() 
		     		 {
     					@Override
     					public void okPress() 
     					{
     						Intent intent = new Intent(mLoginActivity.getApplicationContext(), MokaPerformancesActivity.class);
		                    mLoginActivity.startActivity(intent);
		                    mLoginActivity.finish();
     					}
     					@Override
     					public void noPress() {}
		     		}, false);
		     		
		     	}
		     	else
		     	{
               		 // The isPremium argument is ignored. StartSingScreen reads gMokaUser.mPremium
               		 // instead.
               		 UStarApp.gFacebookController.login(true, LoginActivity.this, new USAfterLoginCallback() 
               		 {
            	  		@Override
            	  		public void execute(boolean isPremium) 
            	  		{
            	  			StartSingScreen();
            	  		}
          	 		});
		     	}
       		 
       		}
		});
        
        mSignUpButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				// The sign-up dialog is built once and reused on later taps, so its callback stays
				// the one set at first creation.
				if(mSignUpDialog==null)
					mSignUpDialog = new SignUpDialog(LoginActivity.this, new USAfterLoginCallback() 
					{			
						@Override
						public void execute(boolean isPremium)
						{
							StartSingScreen();
						}
	       		 	});
				mSignUpDialog.ShowWindow();
			}
		});
        
        TextView mSignInButton = (TextView) findViewById(R.id.karako_go_to_login);
       
        mSignInButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View view) 
			{
				 // A new LoginDialog is created on each tap. Its callback dismisses the dialog
				 // before StartSingScreen finishes the activity.
				 mLoginDialog = new LoginDialog(LoginActivity.this, new USAfterLoginCallback() 
				 {
					 
					@Override
					public void execute(boolean isPremium) 
					{
						mLoginDialog.DismissWindow();
						StartSingScreen();
					}
				 });
				 mLoginDialog.ShowWindow();
			}
		});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The controller receives every result, whatever its request code, after super has run.
        UStarApp.gFacebookController.onActivityResult(this, requestCode, resultCode, data);
    }

    private void StartSingScreen()
    {
    	 // Each call replaces whatever gWebsocketManager held with a new manager and connects it.
    	 UStarApp.gWebsocketManager = new WebSocketManager();
    	 UStarApp.gWebsocketManager.connectWebSocket();
    	 Intent intent = null;
    	 // For example, a user whose mPremium is true goes to ToplistActivity, and one whose
    	 // mPremium is false goes to IntroductionActivity.
    	 if(UStarApp.gMokaUser.mPremium)
    	 {
    		 intent = new Intent(getApplicationContext(), ToplistActivity.class);
    	 }
    	 else
    	 {
    		 intent = new Intent(getApplicationContext(), IntroductionActivity.class);
    	 }
         startActivity(intent);
         // Finishing here takes the login screen off the back stack.
         finish();
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        UStarApp.gFacebookController.resume(this);
    }
    
    @Override
    public void onStart(){
        super.onStart();
        UStarApp.gFacebookController.onStart();
    }
    
    @Override
    public void onStop(){
        super.onStop();
        UStarApp.gFacebookController.onStop();
    }
    

	/**
	 * The dialog is created on the first call and reused afterwards.
	 */
	public void OpenPleaseWaitDialog()
	{
		if(mPleaseWaitDialog==null)
		{
			mPleaseWaitDialog = new MokaPleaseWaitDialog(this);
			
		}
		mPleaseWaitDialog.ShowWindow();
	}
	
	/**
	 * Needs OpenPleaseWaitDialog to have run first, because mPleaseWaitDialog stays null until
	 * then.
	 */
	public void ClosePleaseWaitDialog()
	{
		mPleaseWaitDialog.DismissWindow();
	}
}
