/*
 * Shows one user's profile screen. It has a tabbed pager of two song-list fragments and an info
 * fragment, a header filled by two asynchronous user-service requests, and a bottom menu that
 * replaces this screen with others. onCreate reads the "user_id" and "own_profile" extras, which
 * decide whether the edit button, back arrow and scroll margins appear, and passes the id to both
 * requests; their results reach the views through runOnUiThread on the static mProfileActivity.
 * SuccessfulPurchase turns a payment-service response into toasts, premium status or consumption
 * of vote packages, and onResume rebuilds the purchase content after an inventory query. Each
 * navigation goes through UStarApp.gNavigationHelper, which is given parameters, the source
 * activity and the previous class before startNewActivity.
 */
package com.zenrotro.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.app.MokaContactUsDialog;
import com.zenrotro.app.MokaPaymentProviderDialog;
import com.zenrotro.app.MokaPleaseWaitDialog;
import com.zenrotro.app.MokaPurchaseVoteDialog;
import com.zenrotro.app.ProfileFragment;
import com.zenrotro.app.ProfileInfoFragment;
import com.zenrotro.app.SubscriptionDialog;
import com.zenrotro.app.SuccessFullPaymentDialog;
import com.zenrotro.app.UStarApp;
import com.zenrotro.data.CompetitorListElement;
import com.zenrotro.data.ProfileSong;
import com.zenrotro.dialogs.DialogCallback;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.network.PaymentService;
import com.zenrotro.network.UploadCallback;
import com.zenrotro.payment.Purchase;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.services.UserService;
import com.zenrotro.tv.R;
import com.zenrotro.ui.CustomPager;
import com.zenrotro.ui.MyRecording;
import com.zenrotro.user.AfterPaymentInventoryCallback;
import com.zenrotro.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements UploadCallback so that a finished song upload reaches onSongUploadFinished; the other
 * two upload callbacks have empty bodies.
 */
public class MokaProfileActivity extends AppCompatActivity implements UploadCallback {

	/**
	 * Used as the tag for every Log call and for AppUtil.universalException in this class.
	 */
	private final String TAG = "US " + MokaProfileActivity.class.getName();

	/**
	 * Id of the profile being shown, taken from the "user_id" extra; it is sent with both
	 * user-service requests and with PaymentService, and the profile menu tile compares it with
	 * the logged-in user's id.
	 */
	public String profile_user_id;
	/**
	 * True when the "own_profile" extra says this is the logged-in user's profile; it shows the
	 * edit button, hides the back arrow and fills the username at once.
	 */
	public boolean mOwnProfile;

	private TextView userNameView;

	public String mAboutText;
	public ProgressDialog mProgressDialog;
	public ProgressBar mProgressBar;
	/**
	 * Set to the most recently created instance in onCreate; the network callbacks, payment
	 * handling and navigation all go through it, so the latest instance is the one they reach.
	 */
	public static MokaProfileActivity mProfileActivity;
	/**
	 * Counts back presses for which the navigation helper had nothing to return to; onBackPressed
	 * quits the process on the second one.
	 */
	private int mNumOfBackPressedInARow;

	/**
	 * Empty means no value is known yet; LoadPurchaseContent then leaves the daily-votes text as
	 * inflated. The same applies to mCredits below.
	 */
	private String mAvailableDailyVotes = "";
	private String mCredits = "";
	private TextView dailyvotes;
	private TextView extra_votes_num;
	public static MokaPleaseWaitDialog mPleaseWaitDialog;
	private MokaContactUsDialog mContactUsDialog;
	private MokaPurchaseVoteDialog mPurchaseVoteDialog;
	
	/**
	 * onResume queries the payment inventory only while both this flag and mFromGooglePlay are
	 * true.
	 */
	private boolean mOnPurchaseTab = false;
	public boolean mFromGooglePlay = false;
	
	private ProfileSectionsPagerAdapter mSectionsPagerAdapter;

	public CustomPager mViewPager;

	/**
	 * The adapter holds this same list, and onPageSelected and MeasereView index into it, so page
	 * 0 is the uploads list, page 1 the favorites list and page 2 the info fragment.
	 */
	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is applied before setContentView so that the inflated layout already resolves
		// strings in the stored language, "en" by default.
		AppUtil.setLocale(this, UStarApp.gSettings.getSetting("LOCALE", "en"));
		setContentView(R.layout.activity_moka_profile);

		// Assigned before the service requests start, because their callbacks post to the UI
		// thread through this static field.
		mProfileActivity = this;

		AppUtil.sendGAScreenEvent("Profile");

		
		InitMenuButtons();

		Intent intent = getIntent();
		profile_user_id = intent.getStringExtra("user_id");
		mOwnProfile = intent.getBooleanExtra("own_profile", false);
		Log.d(TAG, "Profile user_id: " + profile_user_id);

		// Create the adapter that will return a fragment for each of the three
		// primary sections of the app.
		
		fragments = new ArrayList<Fragment>();
		// Both song lists use the same fragment class and are told apart only by the page index
		// set on each.
		ProfileFragment uploads = new ProfileFragment();
		uploads.setPageIndex(0);
		fragments.add(uploads);
		
		ProfileFragment favorites = new ProfileFragment();
		favorites.setPageIndex(1);
		fragments.add(favorites);
		
		ProfileInfoFragment info = new ProfileInfoFragment();
		fragments.add(info);

		mSectionsPagerAdapter = new ProfileSectionsPagerAdapter(getSupportFragmentManager(), fragments);

		mViewPager = (CustomPager) findViewById(R.id.profile_container);
		
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageScrollStateChanged(int state) {}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
            // Only the two song-list pages re-measure the pager to the selected fragment's view,
            // so the pager's height follows that page's content; the info page at position 2 is
            // not re-measured.
            public void onPageSelected(int position) {
            	if(position == 0 || position == 1){
	                //currently identified by position
	            	mViewPager.measureCurrentView(fragments.get(position).getView());
            	} 
            }
        });
		
		final TabLayout tabLayout = (TabLayout) findViewById(R.id.profile_tabs);
		// Together with the tab listener below, this keeps the tabs and the pager in sync in both
		// directions: swiping moves the tab indicator, and tapping a tab changes the page.
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

		userNameView = (TextView) findViewById(R.id.profile_about_username);

        final ScrollView profile_main_scroll = (ScrollView) findViewById(R.id.profile_main_scroll);
        
		ImageView profile_back_btn = (ImageView) findViewById(R.id.profile_back_btn);
		profile_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    UStarApp.gNavigationHelper.goBack(MokaProfileActivity.this);

			}
		});
		
		// For the user's own profile the username is shown immediately instead of waiting for the
		// network. The back arrow is hidden, and the scroll view gets fresh RelativeLayout
		// parameters that fill the parent with zero margins; these new parameters carry no layout
		// rules.
		if (mOwnProfile) { // Only fill username, if we are checking our profile
			userNameView.setText(UStarApp.gMokaUser.username);
			
			//reposition the srollview to match parent
			profile_back_btn.setVisibility(ImageView.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, 0);
			profile_main_scroll.setLayoutParams(params);
			
		}
			
		
		// Collect and display details of the user
		UserService uService = new UserService();
		// Only the JSONObject callback acts. It reads "data.username" with getString, so a
		// response without it throws and the header stays unchanged; the avatar and "about" come
		// through AppUtil.getAJSONValue. The view updates are posted to the UI thread because the
		// callback may run elsewhere.
		uService.getUserInformation(new JsonDataCallback() {

			@Override
			public void processJSONResponse(JSONArray json, String result) {
			}

			@Override
			public void processJSONResponse(JSONObject json, String result) {
				Log.d(TAG, result);
				try {
					JSONObject data = json.getJSONObject("data");
					final String username = data.getString("username");
					final String avatar =  AppUtil.getAJSONValue(data,"avatarURL");
					mAboutText = AppUtil.getAJSONValue(data, "about");

					//update on main thread
					mProfileActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//fill the username and avatar info
							FillAvatar(username,avatar);
							userNameView.setText(username);
						}
					});
 
					

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			@Override
			public void processNormalResponse(String result) {
			}

		}, profile_user_id);
		
		
		
		// Copies the "fans", "likes" and "uploads" strings of the "data" object into three
		// counters; note that "fans" goes into the view with the profile_numfavorites id. Any
		// missing key throws, and universalException receives the exception.
		uService.getUserStat(new JsonDataCallback() {

			@Override
			public void processJSONResponse(JSONArray json, String result) {
			}

			@Override
			public void processJSONResponse(JSONObject json, String result) {
				Log.d(TAG, result);
				try {
					JSONObject data = json.getJSONObject("data");
					final String fans = data.getString("fans");
					final String likes = data.getString("likes");
					final String uploads = data.getString("uploads");
	 

					//update on main thread
					mProfileActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TextView favoritesTxt = (TextView) findViewById(R.id.profile_numfavorites);
							TextView votesTxt = (TextView) findViewById(R.id.profile_likes);
							TextView uploadsTxt = (TextView) findViewById(R.id.profile_uploads);
							
							favoritesTxt.setText(fans);
							votesTxt.setText(likes);
							uploadsTxt.setText(uploads);
						}
					});
 
					

				} catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}

			}

			@Override
			public void processNormalResponse(String result) {
			}

		}, profile_user_id);
		
				

		Button editProfileBtn = (Button) findViewById(R.id.moka_edit_profile);
		if (!mOwnProfile) {
			// INVISIBLE rather than GONE keeps the button's space in the layout for other users'
			// profiles.
			editProfileBtn.setVisibility(View.INVISIBLE);
		} else {
			editProfileBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The three parameters are added both before and after resetParamArrays; the
					// set added after the reset, with the source activity and previous class, is
					// what precedes startNewActivity for the edit screen.
					AppUtil.sendGAEvent("Edit my profile button", "press", "Profile screen");
					UStarApp.gNavigationHelper.addParameter("user_id", profile_user_id);
					UStarApp.gNavigationHelper.addParameter("own_profile", mOwnProfile);
					UStarApp.gNavigationHelper.addParameter("from", "profile");
					UStarApp.gNavigationHelper.resetParamArrays();
					
					//add parameters
					UStarApp.gNavigationHelper.addParameter("user_id", profile_user_id);
					UStarApp.gNavigationHelper.addParameter("own_profile", mOwnProfile);
					UStarApp.gNavigationHelper.addParameter("from", "profile");
					UStarApp.gNavigationHelper.setFromActivity(mProfileActivity);
					UStarApp.gNavigationHelper.setPrevCls(MokaProfileActivity.class);
					UStarApp.gNavigationHelper.startNewActivity(mProfileActivity, EditInformationActivity.class);
				}
			});
		}
		mProgressBar = (ProgressBar) findViewById(R.id.moka_profile_pbar);
		
		String suc_payment = intent.getStringExtra("suc_payment");
		// Any value of the "suc_payment" extra triggers the dialog; only its constructor is called
		// and the instance is not kept.
		if (suc_payment != null) {
			SuccessFullPaymentDialog mScuPayDialog = new SuccessFullPaymentDialog(this);
		}
		
	}


	/**
	 * Rebuilds the purchase area by clearing profile_songs_place_main_layout and adding one
	 * freshly inflated view. For a non-premium user that view is moka_purchase_status; for a
	 * premium user it is moka_purchase_status_no_premium. Both layouts must contain
	 * purchase_monthly, moka_buy_extra_votes, daily_votes_num and extra_votes_num, because those
	 * ids are looked up and used whichever branch ran.
	 */
	private void LoadPurchaseContent() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) findViewById(R.id.profile_songs_place_main_layout);
		Log.d(TAG, "Load purchase content");
		layout.removeAllViews();

		final View purchase;
		LinearLayout btn;

		// This local stays false, so every condition that includes its negation depends only on
		// the other terms.
		boolean onlyTelkomselPossible = false;
		
		if (UStarApp.gMokaUser.mPremium != true) {

			// This is a free user
			purchase = mInflater.inflate(R.layout.moka_purchase_status, null);

			if (UStarApp.gPaymentController.mBuyerUser_ID!=null&&
					UStarApp.gPaymentController.mBuyerUser_ID.equalsIgnoreCase(profile_user_id) 
					&& !onlyTelkomselPossible) {
			}
		} else {

			// This is a PREMIUM user
			purchase = mInflater.inflate(R.layout.moka_purchase_status_no_premium, null);
			final TextView autorenewalTxt = (TextView) purchase.findViewById(R.id.autorenew_text);
			TextView autorenewalDateTxt = (TextView) purchase.findViewById(R.id.autorenew_date_text);

			final Button openSubscriptionDialogBtn = (Button) purchase.findViewById(R.id.open_subscription_dialog_Btn);

			// check if it is enable autorenewal
			if (UStarApp.gPaymentController.mHasAutoRenewEnable && !onlyTelkomselPossible) {
				// The pair from calculateSubscriptionEndDate is shown as "( first - second )", for
				// example "( A - B )". The same range is shown whether or not auto-renewal is on;
				// only the subscription button differs.
				Pair<String, String> finaldate = AppUtil.calculateSubscriptionEndDate(UStarApp.gPaymentController.mPremiumPurchaseTime);
				autorenewalDateTxt.setText("( " + finaldate.first + " - " + finaldate.second + " )");
				
				openSubscriptionDialogBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AppUtil.sendGAEvent("Auto renewal button", "press", "Profile screen");
						new SubscriptionDialog(MokaProfileActivity.this);
					}
				});
				
			} else {
				// Without auto-renewal, the text says so and the subscription button is removed
				// from the layout, so it cannot be tapped.
				autorenewalTxt.setText(getString(R.string.NO_AUTO_RENEW));
				openSubscriptionDialogBtn.setVisibility(Button.GONE);

				
				Pair<String, String> finaldate = AppUtil.calculateSubscriptionEndDate(UStarApp.gPaymentController.mPremiumPurchaseTime);
				autorenewalDateTxt.setText("( " + finaldate.first + " - " + finaldate.second + " )");
			}

			
		}
		btn = (LinearLayout) purchase.findViewById(R.id.purchase_monthly);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The monthly tile opens the payment-provider choice with the static activity
				// reference.
				new MokaPaymentProviderDialog(MokaProfileActivity.mProfileActivity);
			}
		});

		Button moka_buy_extra_votes = (Button) purchase.findViewById(R.id.moka_buy_extra_votes);
		moka_buy_extra_votes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is stored so that SuccessfulPurchase can dismiss it once a purchase
				// comes back.
				mPurchaseVoteDialog = new MokaPurchaseVoteDialog(MokaProfileActivity.this);
			}
		});
		
		
		
		// Fill the voting values
		dailyvotes = (TextView) purchase.findViewById(R.id.daily_votes_num);
		extra_votes_num = (TextView) purchase.findViewById(R.id.extra_votes_num);
		// Negative counts are shown as 0: "-3" displays "0", and "7" displays "7". A value that is
		// not an integer throws NumberFormatException out of this method.
		if (!"".equalsIgnoreCase(mAvailableDailyVotes)) {
			int avVotes = Integer.parseInt(mAvailableDailyVotes);
			if (avVotes < 0)
				avVotes = 0;
			dailyvotes.setText("" + avVotes);
		}
		if (!"".equalsIgnoreCase(mCredits)) {
			int exVotes = Integer.parseInt(mCredits);
			if (exVotes < 0)
				exVotes = 0;
			extra_votes_num.setText("" + exVotes);
		}

		// The finished view is added only after all its buttons and counters are set up.
		layout.addView(purchase);
	}

	/**
	 * Replaces the global competition entry list with a single element built from this song, so
	 * the sliding competition screen opens with just that song. The song's comments and likes are
	 * copied onto the element after construction. "current_song_id" is added again after
	 * resetParamArrays, along with the source activity and previous class, before the screen is
	 * started.
	 */
	public void PlayVideo(ProfileSong pSong) {

		UStarApp.currentCompetitionEntryList = new ArrayList<CompetitorListElement>();
		CompetitorListElement element = new CompetitorListElement(pSong.song_id, pSong.artist, pSong.title, pSong.videoURL, pSong.username,
				pSong.vote_val, pSong.shareURL, pSong.isSolo,pSong.user_id);
		element.mSongComments = pSong.comments;
		element.mSongLikes = pSong.likes;
		
		UStarApp.currentCompetitionEntryList.add(element);
		
		//playing parameters
		
		UStarApp.gNavigationHelper.addParameter("user_id", profile_user_id);
		UStarApp.gNavigationHelper.addParameter("own_profile", mOwnProfile);
		UStarApp.gNavigationHelper.addParameter("current_song_id", pSong.song_id);
		
		UStarApp.gNavigationHelper.resetParamArrays();
		
		//playing parameters
		UStarApp.gNavigationHelper.addParameter("current_song_id", pSong.song_id);	
		UStarApp.gNavigationHelper.setFromActivity(mProfileActivity);
		UStarApp.gNavigationHelper.setPrevCls(MokaProfileActivity.class);
		UStarApp.gNavigationHelper.startNewActivity(mProfileActivity,MokaCompSlidingActivity.class);
		
		

	}
	
	
	/**
	 * Serves the fragment instances that were already created, by position, instead of building
	 * new ones in getItem; the count is the list size, 3 here.
	 */
	public class ProfileSectionsPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;
		
		public ProfileSectionsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}
	
	
	public void onBackPressed() {
		
		// goBack returning false means the navigation helper had no screen to return to. The first
		// such press shows a toast, and the second kills the process. The counter is not reset
		// here, so any later unhandled press also quits at once.
		if(!UStarApp.gNavigationHelper.goBack(this)){
			mNumOfBackPressedInARow++;
	
			if (mNumOfBackPressedInARow == 1) {
				Toast.makeText(this, getString(R.string.PRESS_BACK_AGAIN_TO_QUIT), Toast.LENGTH_LONG).show();
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

	}

	
	/**
	 * Highlights the profile icon. Click listeners go on each icon's parent LinearLayout, so the
	 * whole tile responds. The first three tiles start their screen and finish this activity.
	 */
	private void InitMenuButtons() {
		ImageView karatop = (ImageView) findViewById(R.id.moka_menu_karatop);
		ImageView library = (ImageView) findViewById(R.id.moka_menu_library);
		ImageView competition = (ImageView) findViewById(R.id.moka_menu_voting);
		ImageView profile = (ImageView) findViewById(R.id.moka_menu_profile);

		profile.setImageResource(R.drawable.menu_profile_on);

		LinearLayout vLL = (LinearLayout) karatop.getParent();

		vLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ToplistActivity.class);
				startActivity(intent);
				finish();
			}
		});

		LinearLayout sLL = (LinearLayout) library.getParent();

		sLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SingActivity.class);
				startActivity(intent);
				finish();
			}
		});

		LinearLayout nLL = (LinearLayout) competition.getParent();

		nLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MokaCompetitionActivity.class);
				startActivity(intent);
				finish();
			}
		});

		LinearLayout pLL = (LinearLayout) profile.getParent();

		pLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The profile tile opens the logged-in user's own profile only when another user's
				// profile is shown; on one's own profile the tap does nothing.
				if (!UStarApp.gMokaUser.userid.equals(profile_user_id)) {
					Intent intent = new Intent(getApplicationContext(), MokaProfileActivity.class);
					intent.putExtra("user_id", UStarApp.gMokaUser.userid);
					intent.putExtra("own_profile", true);
					startActivity(intent);
					finish();
				}
			}
		});

	}
	
	
	/**
	 * Dismisses the vote dialog, sends the purchase's original JSON and signature with
	 * profile_user_id to PaymentService, and takes the response string from get(). It returns true
	 * only when "status" equals "OK", ignoring case. Billing type 0 marks the user premium without
	 * consuming; types 1 to 4 consume through consume_karabucks_5, _20, _50 and _100. Every error
	 * code shows a toast and returns false. An unlisted error, or a response with neither key,
	 * falls through to the final false.
	 */
	public boolean SuccessfulPurchase(Purchase purchase, int myBillingType) {
		if (mPurchaseVoteDialog != null) {
			mPurchaseVoteDialog.DismissWindow();
		}

		try {
			PaymentService pService = new PaymentService();
			String response = pService.execute(purchase.getOriginalJson(), purchase.getSignature(), mProfileActivity.profile_user_id).get();
			try {
				JSONObject mJSONObject = new JSONObject(response);
				// equalsIgnoreCase means a response such as {"status":"ok"} also counts as
				// success.
				if (mJSONObject.has("status") && mJSONObject.getString("status").equalsIgnoreCase("OK")) {
					Toast.makeText(this, getString(R.string.PURCHASE_SUCCESSFUL), Toast.LENGTH_SHORT).show();

					// The purchase was processed on the server side
					// ==============================================
					// consume the PURCHASE
					if (myBillingType == 0) {
						// Subscription: mark premium, the subscription is not consumed
						UStarApp.gMokaUser.mPremium = true;
						AppUtil.sendGAEvent("Subscription", "successful", "Profile screen");
					} else if (myBillingType == 1) {
						UStarApp.gPaymentController.consume_karabucks_5(purchase);
					} else if (myBillingType == 2) {
						UStarApp.gPaymentController.consume_karabucks_20(purchase);
					} else if (myBillingType == 3) {
						UStarApp.gPaymentController.consume_karabucks_50(purchase);
					} else if (myBillingType == 4) {
						UStarApp.gPaymentController.consume_karabucks_100(purchase);
					} 

					return true;

				} else if (mJSONObject.has("error")) {
					String result = mJSONObject.getString("error");
					if (result.equalsIgnoreCase("INVALID_DATA")) {
						Toast.makeText(this, "Invalid purchase data!", Toast.LENGTH_LONG).show();
						return false;
					} else if (result.equalsIgnoreCase("USER_IS_NOT_SPECIFIED")) {
						Toast.makeText(this, "User is not specified!", Toast.LENGTH_LONG).show();
						return false;
					} else if (result.equalsIgnoreCase("USER_IS_NOT_EXISTS")) {
						Toast.makeText(this, "User does not exist!", Toast.LENGTH_LONG).show();
						return false;
					} else if (result.equalsIgnoreCase("EXISTING_ORDER")) {
						// The server already has this order, yet types 1 to 4 are still consumed
						// so the purchase no longer stays pending, and the method returns false.
						// Type 0 is left alone.
						Toast.makeText(this, "This order is already exist!", Toast.LENGTH_LONG).show();
						if (myBillingType == 1)
							UStarApp.gPaymentController.consume_karabucks_5(purchase);
						if (myBillingType == 2)
							UStarApp.gPaymentController.consume_karabucks_20(purchase);
						if (myBillingType == 3)
							UStarApp.gPaymentController.consume_karabucks_50(purchase);
						if (myBillingType == 4)
							UStarApp.gPaymentController.consume_karabucks_100(purchase);
						return false;
					} else if (result.equalsIgnoreCase("FAILED_TO_SAVE_ORDER")) {
						Toast.makeText(this, "Server error during saving your purchase!", Toast.LENGTH_LONG).show();
						return false;
					} else if (result.equalsIgnoreCase("FAILED_TO_MAKE_PREMIUM")) {
						Toast.makeText(this, "Server error during making you premium member!", Toast.LENGTH_LONG).show();
						return false;
					} else if (result.equalsIgnoreCase("MISSING_SIGNEDDATA_OR_SIGNATURE")) {
						Toast.makeText(this, "Missing parameters!", Toast.LENGTH_LONG).show();
						return false;
					} else if (result.equalsIgnoreCase("FAILED_TO_ADD_CREDIT")) {
						Toast.makeText(this, "Failed to save vote packages!", Toast.LENGTH_LONG).show();
						return false;
					} else if (result.equalsIgnoreCase("WRONG_PRODUCT")) {
						Toast.makeText(this, "Payment failed - wrong product!", Toast.LENGTH_LONG).show();
						return false;
					}
				}
			} catch (Exception e) {
				AppUtil.universalException(e, TAG);
				return false;
			}
		} catch (Exception ex) {
			AppUtil.universalException(ex,TAG);
		}

		return false;
	}
	
	
	
	
	
/**
 * Fills the header avatar: the username text is set from AppUtil.bindCharactersFromUsername. When
 * a URL is present, the image is loaded, the text is hidden and the frame's background is removed;
 * with a null URL the image view is hidden, and the text and frame background stay visible.
 */
private void FillAvatar(String username, String avatar_url) {
		
		FrameLayout to_user_profile = (FrameLayout) findViewById(R.id.user_profile_frame);
		
		//get the default player avatar and its username
		TextView player_username = (TextView) findViewById(R.id.user_profile_username);
		player_username.setText(AppUtil.bindCharactersFromUsername(username));
		
		ImageView player_avatar = (ImageView) findViewById(R.id.user_profile_avatar);

		if (avatar_url != null) {
			
			// Passes no placeholder drawable and 0 as the cache-duration argument.
			UrlImageViewHelper.setUrlDrawable(player_avatar, avatar_url, null, 0L);

			player_username.setVisibility(TextView.INVISIBLE);
			player_avatar.setVisibility(ImageView.VISIBLE);
			
			to_user_profile.setBackground(null);

		} else {
			player_avatar.setVisibility(ImageView.INVISIBLE);
		}
				

	}
	
	 
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "Profile onresume called");
		
			
		// The after-inventory callback is set before queryInventoryAsync so that it is in place
		// when the result arrives. The callback clears mFromGooglePlay, so a later resume does not
		// query again, and then rebuilds the purchase content.
		if (mOnPurchaseTab && mFromGooglePlay) { // Queries inventory only if on the purchase tab and coming back from Google Play
			Log.d(TAG, "Profile payment inventory queried");
			UStarApp.gPaymentController.SetInventoryAfterCallback(new AfterPaymentInventoryCallback() {
				@Override
				public void execute() {

					mFromGooglePlay = false;
					LoadPurchaseContent();
				}
			});
			
			UStarApp.gPaymentController.queryInventoryAsync();
		}
			
	}
	

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onUploadFinished(String result) {

	}

	/**
	 * Logs and reports the upload, then shows a one-button dialog. Pressing OK registers this
	 * activity as the source and opens the top-list screen, while the cancel action does nothing.
	 */
	@Override
	public void onSongUploadFinished(MyRecording uploadedSong,String result) {
		
		Log.d(TAG, "Song Upload complete");
		
		AppUtil.sendGAEvent("Upload", "successful", "Profile screen");
		
		new UniversalDialog(MokaProfileActivity.this, getString(R.string.SONG_UNDER_PROCESSING_TITLE), getString(R.string.SONG_UNDER_PROCESSING),
				getString(R.string.ud_ok_btn), new DialogCallback() {

					@Override
					public void okPress() {

					    UStarApp.gNavigationHelper.setFromActivity(MokaProfileActivity.this);
					    UStarApp.gNavigationHelper.setPrevCls(MokaProfileActivity.class);
					    UStarApp.gNavigationHelper.startNewActivity(MokaProfileActivity.this, ToplistActivity.class);

					}

					@Override
					public void noPress() {
					}
				}, true);
	}

	@Override
	public void onIntroUploadFinished(String result) {

	}

	@Override
	public ProgressDialog getProgressDialog() {
		return mProgressDialog;
	}

	/**
	 * Lets other code re-measure the pager to page index 0, 1 or 2; any other index throws
	 * IndexOutOfBoundsException from the list.
	 */
	public void MeasereView(int index) {
		mViewPager.measureCurrentView(fragments.get(index).getView());
	}
	
}
