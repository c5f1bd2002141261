package com.zenrotro.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zenrotro.app.UStarApp;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.services.LoginRequest;
import com.zenrotro.tv.R;
import com.zenrotro.user.USAfterLoginCallback;
import com.zenrotro.user.USUser;
import com.zenrotro.util.AppUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Controller class that manage all facebook related tasks.
 * Some of method (like login or resume) need to be taken in an activity's same method.
 */
public class FacebookController {

    // constant list of permissions which we need.
    private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "email");
    /**
     * Created in InitFacebookSession; logout calls stopTracking on it, so init must come first.
     */
    private AccessTokenTracker accessTokenTracker;

    private USUser mUser = null;
    private Activity mActivity;


    private USAfterLoginCallback mAfterLoginCallback;
    private CallbackManager mCallbackManager;
    private FacebookCallback<LoginResult> mFacebokCallback;
    /**
     * Set by login(true) or setSaveUserData, and read only in saveUserDataToSettings.
     */
    private boolean saveUserData = false;

    private final String TAG = "US " + UStarApp.class.getName();


    /**
     * We need the FacebookCallback, which will contain the success, cancel, error callbacks
     */
    public FacebookController() {
        Log.d(TAG, "Init UStar facebook controller...");
        this.mFacebokCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // when we got succes on login,
                // it means the user logged in successfully,
                // so it is time to get the facebook profile
                getFacebookProfile();
            }

            @Override
            public void onCancel() {
                // user did not want to log in with facebook
                Log.d(TAG, "Facebook Login cancelled");
            }

            @Override
            public void onError(FacebookException exception) {
                // Facebook did something exceptional during login, we should log this

                Log.d(TAG, "Facebook Login error");
                AppUtil.sendGAEvent("Facebook login", "login/registration error", "Login screen");
            }
        };
    }

    /**
     * You need to call this if you want to login with facebook,
     * and then initialize the FB session.
     *
     *
     * @param state  savedInstanceState state
     */
    public void InitFacebookSession(Bundle state, Activity act) {

        // Kept for the toasts shown when the server login reply arrives.
        mActivity = act;

        // A new manager on each call; onActivityResult must feed this one, and calling it before
        // init fails on null.
        this.mCallbackManager = CallbackManager.Factory.create();

        this.accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {

                if (newToken == null) {
                    Log.d("FB", "User Logged Out.");
                }
            }
        };

        accessTokenTracker.startTracking();


        Log.d(TAG, "Facebook SDK inited....");

        // Registers on the shared LoginManager, so login results reach mFacebokCallback.
        LoginManager.getInstance().registerCallback(this.mCallbackManager, this.mFacebokCallback);
    }

    /**
     * This is the login method that you want to call in the appropriate event.
     * The activity argument is the activity from which you want to call this method.
     *
     *
     * @param gAfterLoginCallback execute method of callback after login success
     * @param activity  instance of Activity class
     * @param saveData save user's data to local storage
     */
    public void login(boolean saveData, Activity activity, USAfterLoginCallback gAfterLoginCallback) {
        mAfterLoginCallback = gAfterLoginCallback;
        // Passing false leaves a flag set by an earlier call unchanged.
        if (saveData) saveUserData = true;
        // The result returns through onActivityResult, and on success the callback fetches the
        // profile.
        LoginManager.getInstance().logInWithReadPermissions(activity, PERMISSIONS);
    }

    /**
     * This is the logout method, which remove the current access token of the FacebookController,
     * and logout the user from the current session.
     */
    public void logout() {
        accessTokenTracker.stopTracking();

        // Clears the SDK token before logOut. The tracker is already stopped, so no logout message
        // is logged.
        AccessToken.setCurrentAccessToken(null);

        if (LoginManager.getInstance() != null) {
            Log.d(TAG, "Facebook controller LOGOUT called!");
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Use this method to get the facebook profile.
     */
    public void getFacebookProfile() {
        // We need to get all the information, what we want from this graph request.
        GraphRequest request =
        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                if (user != null) {
                    // User logged in with facebook, fill the user from the profile
                    // and register/login it on the app server
                    Log.d(TAG, "Get user facebook profile...");
                    // Reused across logins, so fields the reply leaves out keep their earlier
                    // values.
                    if (mUser==null) mUser = new USUser();

                    mUser.setFacebookID(user.optString("id"));
                    mUser.setFirstName(user.optString("first_name"));
                    mUser.setLastName(user.optString("last_name"));

                    if (!"".equalsIgnoreCase(user.optString("email"))) {
                        mUser.setEmail(user.optString("email"));
                    } else {
                        mUser.setEmail(mUser.getFacebookID() + "@facebook.com");
                    }

                    // Joins the names with a space. If both are missing, the username is a single
                    // space.
                    mUser.setUsername(mUser.getFirstName() + " " + mUser.getLastName());
                    // Since we got response, we can work with it
                    // if response is not null
                    if (response != null) {
                        // Log the response for logging reasons
                        System.out.println("Response=" + response);

                        LoginRequest gLoginService = new LoginRequest();
                        // Only the access token goes to the server; the profile fields stay local
                        // in mUser.
                        gLoginService.sendFBLoginMessageAsync(AccessToken.getCurrentAccessToken().getToken(), new JsonDataCallback() {

                            @Override
                            public void processJSONResponse(JSONArray jsonArray, String status) {

                            }

                            @Override
                            public void processJSONResponse(JSONObject result, String status) {
                                Log.d(TAG, "Facebook reg result: "+status);
                                // Replaced on every reply before the status check, so a failed
                                // login also resets the global user.
                                UStarApp.gMokaUser = new USUser();
                                try {

                                    // A missing status or data key throws here and is handled
                                    // below as a failed login.
                                    if (result.getString("status").equalsIgnoreCase("OK"))
                                    {

                                        JSONObject userjs = result.getJSONObject("data");
                                        FacebookController.this.mUser.userid = userjs.getString("user_id");
                                        FacebookController.this.mUser.tokenID = userjs.getString("id");
                                        // Without a premium key, mUser keeps its earlier flag and
                                        // the new gMokaUser keeps its default.
                                        if (userjs.has("premium")) {
                                            String isPremium = userjs.getString("premium");

                                            if (isPremium!= null && isPremium.equalsIgnoreCase("1")) {
                                                FacebookController.this.mUser.mPremium = true;
                                                UStarApp.gMokaUser.mPremium = true;
                                            } else {
                                                FacebookController.this.mUser.mPremium = false;
                                                UStarApp.gMokaUser.mPremium = false;
                                            }

                                        }
                                        // Runs whether or not a callback is set, but stores
                                        // settings only when saveUserData is on.
                                        saveUserDataToSettings(FacebookController.this.mUser);

                                        // Without a callback, the login still completes, but no
                                        // toast, analytics event or callback runs.
                                        if (FacebookController.this.mAfterLoginCallback != null) {
                                            AppUtil.sendGAEvent("Facebook login", "successful login/registraion", "Login screen");
                                            Toast.makeText(FacebookController.this.mActivity,
                                                    FacebookController.this.mActivity.getString(R.string.LOGGED_IN_WITH_FACEBOOK), Toast.LENGTH_LONG).show();
                                            FacebookController.this.mAfterLoginCallback.execute(FacebookController.this.mUser.mPremium);
                                        }

                                    } else Toast.makeText(FacebookController.this.mActivity, FacebookController.this.mActivity.getString(R.string.LOGIN_FAILED), Toast.LENGTH_LONG).show();

                                } catch (Exception e) {
                                    AppUtil.universalException(e, TAG);
                                    Toast.makeText(FacebookController.this.mActivity, FacebookController.this.mActivity.getString(R.string.LOGIN_FAILED), Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void processNormalResponse(String s) {

                            }
                        });
                    }
                }
            }
        });

        Bundle parameters = new Bundle();
        // These field names match the optString keys read in the callback above.
        parameters.putString("fields", "id, first_name, last_name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Makes user the current user. Settings and gMokaUser are updated only when saveUserData is
     * true, and gMokaUser must already exist.
     */
    public void saveUserDataToSettings(USUser user) {
        mUser =  user;
        if (saveUserData) {
            Log.d(TAG, "Facebook data saved: " + user.getEmail());
            UStarApp.gSettings.saveSetting("stored_app_email", user.getEmail());
            UStarApp.gSettings.saveSetting("stored_app_password", user.getEmail());
            UStarApp.gSettings.saveSetting("stored_facebook_id", user.getFacebookID());
            UStarApp.gSettings.saveSetting("stored_facebook_firstname", user.getFirstName());
            UStarApp.gSettings.saveSetting("stored_app_user_token_id", user.tokenID);
            UStarApp.gSettings.saveSetting("stored_facebook_username", user.getUsername());
            UStarApp.gSettings.saveSetting("stored_app_username", user.getUsername());
            UStarApp.gSettings.saveSetting("stored_app_userid", user.userid);

            UStarApp.gMokaUser.email = user.getEmail();
            UStarApp.gMokaUser.username = user.getUsername();
            UStarApp.gMokaUser.userid = user.userid;
            UStarApp.gMokaUser.tokenID = user.tokenID;
            UStarApp.gMokaUser.password = user.getEmail();
        }
    }

    public void share(Activity act, String songId) {

    }

    /*
     * Life cycle methods below.
     */

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * When you call FacebookController.login, you also need to
     * trigger this method in the appropriate Activity,
     * which will let the callback manager receive the result.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Fails on null unless InitFacebookSession ran first on this controller.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    protected void onSaveInstanceState(Bundle outState) {
    }

    public void resume(Activity activity) {
    }

    // GETTERS AND SETTERS.

    /**
     * Getter for the USUser.
     *
     * @return the FacebookController's User as a USUser class object.
     */
    public USUser getUser() {
        // Null until a profile reply arrives, and kept across later logins.
        return mUser;
    }
    
    /**
     * Setter for the flag. If set true, the controller saves the logged in user data 
     * to the settings so next time user won't be asked to login
     *
     */
    public void setSaveUserData(boolean saveData) {
        saveUserData = saveData;
    }
    


}
