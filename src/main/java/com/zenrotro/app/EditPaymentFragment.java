/*
 * Shows three subscription tiles (weekly, monthly and yearly), starts a premium purchase through
 * the shared payment controller when a tile is tapped, and reports the result with a toast.
 * onCreateView inflates the layout, keeps each tile and its two text views in fields, and wires
 * the click handlers. The three select methods read those fields, so they may run only after
 * onCreateView has filled them. The highlighted tile starts from the stored premium state and then
 * follows whichever tile the user taps. The page also shows a subscription end date worked out
 * from the stored purchase time, and links to the store's account page.
 */
package com.zenrotro.app;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.activity.EditInformationActivity;
import com.zenrotro.payment.KarakoPaymentController;
import com.zenrotro.payment.PaybackCallback;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

public class EditPaymentFragment extends Fragment {
	protected final String TAG = "US " + EditGeneralFragment.class.getName();
	
	private LinearLayout weekly_sub;
	private LinearLayout monthly_sub;
	private LinearLayout yearly_sub;
	
	private TextView weekly_text;
	private TextView weekly_cost;
	
	private TextView monthly_text;
	private TextView monthly_cost;
	
	private TextView yearly_text;
	private TextView yearly_cost;
	
	private TextView subscription_endtime;
	
	private View mView;
	
	/**
	 * All three tiles share this callback. Both branches only show a toast, so the tapped tile
	 * stays highlighted whether the payment succeeds or fails. The application object is the
	 * toast's context.
	 */
	private PaybackCallback thePaymentCallback = new PaybackCallback() {
		@Override
		public void success() {
			Toast.makeText(UStarApp.app, "Subscription payment successfull", Toast.LENGTH_SHORT).show();	
		}
		@Override
		public void failed() {
			Toast.makeText(UStarApp.app, "Subscription payment failed", Toast.LENGTH_SHORT).show();	
		}
	};
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_edit_payment, container, false);
		
		weekly_text = (TextView) mView.findViewById(R.id.weekly_text);
		weekly_cost = (TextView) mView.findViewById(R.id.weekly_cost);
		
		monthly_text = (TextView) mView.findViewById(R.id.monthly_text);
		monthly_cost = (TextView) mView.findViewById(R.id.monthly_cost);
		
		yearly_text = (TextView) mView.findViewById(R.id.yearly_text);
		yearly_cost = (TextView) mView.findViewById(R.id.yearly_cost);
		
		
		weekly_sub = (LinearLayout) mView.findViewById(R.id.weekly_sub);
		monthly_sub = (LinearLayout) mView.findViewById(R.id.monthly_sub);
		yearly_sub = (LinearLayout) mView.findViewById(R.id.yearly_sub);
		
		
		// Each purchase call passes the static EditInformationActivity instance and the current
		// user's id, so both must be set while this fragment is shown.
		weekly_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Here the tile is highlighted before the purchase starts; the monthly and yearly
				// handlers highlight after the purchase call returns.
				selectWeekly();
				UStarApp.gPaymentController.upgradeToPremiumWeekly(EditInformationActivity.mEditInformationActivity, UStarApp.gMokaUser.userid, thePaymentCallback);
			}

		});
		

		monthly_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UStarApp.gPaymentController.upgradeToPremiumMonthly(EditInformationActivity.mEditInformationActivity, UStarApp.gMokaUser.userid, thePaymentCallback);
				selectMonthly();
			}

		});

		
		yearly_sub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UStarApp.gPaymentController.upgradeToPremiumAnnually(EditInformationActivity.mEditInformationActivity, UStarApp.gMokaUser.userid, thePaymentCallback);
				selectYearly();
			}
		});
		
		// A premium user gets monthly as a first guess, and the premium-type checks below can
		// override it. For example, a premium user whose stored type is WEEKLY ends with the
		// weekly tile highlighted, because selectWeekly runs last.
		if (UStarApp.gMokaUser.mPremium) {
			selectMonthly();
		}
		
		Button goToStore = (Button) mView.findViewById(R.id.go_to_store);
		goToStore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_VIEW hands the URI to whatever app handles it, and the host activity
				// starts it rather than this fragment.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account"));
			    EditInformationActivity.mEditInformationActivity.startActivity(browserIntent);
			}
		});
		
		
		subscription_endtime = (TextView) mView.findViewById(R.id.subscription_endtime);
		
        // Only the second element of the returned pair is displayed; the first is not used here.
        Pair<String, String> finaldate = AppUtil.calculateSubscriptionEndDate(KarakoPaymentController.mPremiumPurchaseTime);
        subscription_endtime.setText(finaldate.second);
        
        
        // If the stored type matches none of the three, the highlight stays as set above: monthly
        // for a premium user, otherwise the layout's default look.
        if( KarakoPaymentController.mPremiumType == KarakoPaymentController.PREMIUM_TYPE.WEEKLY) {
        	selectWeekly();
        } else if( KarakoPaymentController.mPremiumType == KarakoPaymentController.PREMIUM_TYPE.MONTHLY) {
        	selectMonthly();
        } else if( KarakoPaymentController.mPremiumType == KarakoPaymentController.PREMIUM_TYPE.YEARLY) {
        	selectYearly();
        }
		
		
		return mView;
	}
	
	/**
	 * Each select method sets all three tiles. The chosen tile gets the karako_subscription_bg
	 * drawable and #fffeff text, and the other two get the inactive drawable and #000000 text.
	 * After any sequence of calls, only the tile of the last call stays highlighted.
	 */
	void selectWeekly() {
		weekly_sub.setBackgroundResource(R.drawable.karako_subscription_bg);
		weekly_text.setTextColor(Color.parseColor("#fffeff"));
		weekly_cost.setTextColor(Color.parseColor("#fffeff"));
		
		monthly_sub.setBackgroundResource(R.drawable.karako_subscription_inactive_bg);
		monthly_text.setTextColor(Color.parseColor("#000000"));
		monthly_cost.setTextColor(Color.parseColor("#000000"));
		
		yearly_sub.setBackgroundResource(R.drawable.karako_subscription_inactive_bg);
		yearly_text.setTextColor(Color.parseColor("#000000"));
		yearly_cost.setTextColor(Color.parseColor("#000000"));
	}
	
	void selectMonthly() {
		weekly_sub.setBackgroundResource(R.drawable.karako_subscription_inactive_bg);
		weekly_text.setTextColor(Color.parseColor("#000000"));
		weekly_cost.setTextColor(Color.parseColor("#000000"));
		
		monthly_sub.setBackgroundResource(R.drawable.karako_subscription_bg);
		monthly_text.setTextColor(Color.parseColor("#fffeff"));
		monthly_cost.setTextColor(Color.parseColor("#fffeff"));
		
		yearly_sub.setBackgroundResource(R.drawable.karako_subscription_inactive_bg);
		yearly_text.setTextColor(Color.parseColor("#000000"));
		yearly_cost.setTextColor(Color.parseColor("#000000"));
		
	}
	
	void selectYearly() {
		weekly_sub.setBackgroundResource(R.drawable.karako_subscription_inactive_bg);
		weekly_text.setTextColor(Color.parseColor("#000000"));
		weekly_cost.setTextColor(Color.parseColor("#000000"));
		
		monthly_sub.setBackgroundResource(R.drawable.karako_subscription_inactive_bg);
		monthly_text.setTextColor(Color.parseColor("#000000"));
		monthly_cost.setTextColor(Color.parseColor("#000000"));
		
		yearly_sub.setBackgroundResource(R.drawable.karako_subscription_bg);
		yearly_text.setTextColor(Color.parseColor("#fffeff"));
		yearly_cost.setTextColor(Color.parseColor("#fffeff"));
		
	}

}
