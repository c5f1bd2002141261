/*
 * Runs a purchase dialog for four karabucks packages and shows the user's current balance. The
 * constructor starts an asynchronous product request, then wires the buttons, and then shows the
 * dialog. When the reply arrives, GetProducts fills mProducts with the credit amount of each
 * package. Each buy button starts a purchase through the global payment controller for the current
 * user. On success, increaseKarabucks adds that package's credits to the user's balance, notifies
 * the caller and closes the dialog.
 */
package com.zenrotro.app;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.dialogs.AfterKarabucksCallback;
import com.zenrotro.payment.PaybackCallback;
import com.zenrotro.services.CompetitionService;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoosePaymentBucksDialog {
	
	/**
	 * One purchasable package: the service key it was read from and the number of credits it
	 * grants.
	 */
	public class KarakoProduct{
		public String name;
		public int credit;
	}
	
	private Button mBuy_5_Btn;
	private Button mBuy_20_Btn;
	private Button mBuy_50_Btn;
	private Button mBuy_100_Btn;
	private Activity mContext;
	private String mCurrentBucks;
	/**
	 * Static, so it is shared across instances, and a newer dialog replaces the one DismissWindow
	 * and ShowWindow act on.
	 */
	private static Dialog myDialog = null;
	
	protected static final String TAG = "US " + ChoosePaymentBucksDialog.class.getName();
	
	/**
	 * Stays null until the product reply arrives. Indices 0 to 3 follow the order GetProducts adds
	 * them: 5, 20, 50 and 100 packages.
	 */
	private ArrayList<KarakoProduct> mProducts;
	
	/**
	 * Caller-supplied hook, fired after a successful purchase has updated the stored balance.
	 */
	private AfterKarabucksCallback mCallback;
	
	public ChoosePaymentBucksDialog(Activity context, String current_bucks, AfterKarabucksCallback callback){		
		mCallback = callback;
		
		mContext = context;
		mCurrentBucks = current_bucks;
		
		myDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.choose_paymentbucks_dialog);
				
		// The request is asynchronous, so the dialog is wired and shown before mProducts is
		// filled.
		GetProducts();
		
		TextView karabucks_number = (TextView)myDialog.findViewById(R.id.choose_bucks_numofbucks);
		karabucks_number.setText(mCurrentBucks);
		
		mBuy_5_Btn = (Button) myDialog.findViewById(R.id.buy_5_bucks);		
		mBuy_5_Btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Run payment
				UStarApp.gPaymentController.purchase_karabucks_5(mContext, UStarApp.gMokaUser.userid, new PaybackCallback() {					
					@Override
					public void success() {
						// Process success for 5 karabucks
						increaseKarabucks(mProducts.get(0).credit);						
					}
					
					@Override
					public void failed() {
						Toast.makeText(mContext, "Payment failed", Toast.LENGTH_SHORT).show();						
					}
				});
			}
		});
		
		mBuy_20_Btn = (Button) myDialog.findViewById(R.id.buy_20_bucks);		
		mBuy_20_Btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Run payment
				UStarApp.gPaymentController.purchase_karabucks_20(mContext, UStarApp.gMokaUser.userid, new PaybackCallback() {					
					@Override
					public void success() {
						// Process success for 20 karabucks
						increaseKarabucks(mProducts.get(1).credit);						
					}
					
					@Override
					public void failed() {
						Toast.makeText(mContext, "Payment failed", Toast.LENGTH_SHORT).show();						
					}
				});
			}
		});

		mBuy_50_Btn = (Button) myDialog.findViewById(R.id.buy_50_bucks);		
		mBuy_50_Btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Run payment
				UStarApp.gPaymentController.purchase_karabucks_50(mContext, UStarApp.gMokaUser.userid, new PaybackCallback() {					
					@Override
					public void success() {
						// Process success for 50 karabucks
						increaseKarabucks(mProducts.get(2).credit);						
					}
					
					@Override
					public void failed() {
						Toast.makeText(mContext, "Payment failed", Toast.LENGTH_SHORT).show();						
					}
				});
			}
		});
		
		mBuy_100_Btn = (Button) myDialog.findViewById(R.id.buy_100_bucks);
		mBuy_100_Btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Run payment
				UStarApp.gPaymentController.purchase_karabucks_100(mContext, UStarApp.gMokaUser.userid, new PaybackCallback() {					
					@Override
					public void success() {
						// Process success for 100 karabucks
						increaseKarabucks(mProducts.get(3).credit);						
					}
					
					@Override
					public void failed() {
						Toast.makeText(mContext, "Payment failed", Toast.LENGTH_SHORT).show();						
					}
				});
			}
		});
		
		ImageView closeBtn = (ImageView) myDialog.findViewById(R.id.choose_bucks_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		
		ShowWindow();
	}
	
	/**
	 * The user's credits are kept as a string, so they are parsed, added to and turned back into
	 * text. For example "12" plus a 20-credit package becomes "32". A non-numeric balance makes
	 * parseInt throw before the callback or the dismissal runs.
	 */
	private void increaseKarabucks(int value){
		UStarApp.gMokaUser.credits = "" + (Integer.parseInt(UStarApp.gMokaUser.credits) + value);
		mCallback.successKarabucksBuy();
		
		DismissWindow();
	}
	
	/*
	 * Get product details from Service
	 */
	private void GetProducts(){
		CompetitionService service = new CompetitionService();
		service.getProdutcs(new JsonDataCallback() {

			@Override
			public void processJSONResponse(JSONObject json, String result) {
				Log.d(TAG, result);
				
				// A new list is built on each reply, so a later response replaces the earlier
				// products instead of adding to them.
				mProducts = new ArrayList<ChoosePaymentBucksDialog.KarakoProduct>();
				try {
					// All four values are read from the "data" object. If any key is missing,
					// getInt throws into the catch, and the list keeps only the packages added
					// before it.
					JSONObject record = json.getJSONObject("data");
					
					KarakoProduct p1 = new KarakoProduct();
					p1.name = "karabucks_5";
					p1.credit = record.getInt("karabucks_5");
					mProducts.add(p1);

					KarakoProduct p2 = new KarakoProduct();
					p2.name = "karabucks_20";
					p2.credit = record.getInt("karabucks_20");
					mProducts.add(p2);

					KarakoProduct p3 = new KarakoProduct();
					p3.name = "karabucks_50";
					p3.credit = record.getInt("karabucks_50");
					mProducts.add(p3);

					KarakoProduct p4 = new KarakoProduct();
					p4.name = "karabucks_100";
					p4.credit = record.getInt("karabucks_100");
					mProducts.add(p4);
					
				} catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}
			}

			@Override
			public void processJSONResponse(JSONArray json, String result) {
			}

			@Override
			public void processNormalResponse(String result) {				
			}
		});
	}
	
	public void DismissWindow(){
		myDialog.dismiss();
	}

	public void ShowWindow(){
		myDialog.show();		
	}
}
