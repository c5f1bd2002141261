/*
 * Walks the subscription flow. The premium notice in MokaSingCompetitionActivity leads to the
 * profile with openpurchase set, its edit button to EditInformationActivity, and that screen's
 * third tab to the weekly, monthly and yearly tiles. subscriptionTab builds the edit screen from a
 * given intent and returns the tab's root view once a tile exists. highlighted compares a tile
 * text's colour with the selected colour. Without a purchase recorded through IabHelper, every
 * tile fails and the user, the store and its orders stay unchanged. With one recorded, the weekly
 * tile makes the user premium in UStarApp, KarakoPaymentController and the store.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrotro.JobTestBase;
import com.zenrotro.app.UStarApp;
import com.zenrotro.data.SingASongRecord;
import com.zenrotro.payment.IabHelper;
import com.zenrotro.payment.KarakoPaymentController;
import com.zenrotro.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;
import stubs.host.Screen;

public class PremiumTest extends JobTestBase {

	/** The edit screen as the profile's edit button opens it, on its subscription tab. */
	private static View subscriptionTab(Intent edit) {
		EditInformationActivity screen = Robolectric.buildActivity(EditInformationActivity.class, edit).setup().get();
		((ViewPager) screen.findViewById(R.id.editinfo_container)).setCurrentItem(2);
		waitFor(() -> screen.findViewById(R.id.monthly_sub) != null);
		// getRootView gives the window's root, from which every tile and text on the tab can be
		// found.
		return screen.findViewById(R.id.monthly_sub).getRootView();
	}

	private static boolean highlighted(View tab, int text) {
		// A selected tile shows its text in #fffeff.
		return ((TextView) tab.findViewById(text)).getCurrentTextColor() == Color.parseColor("#fffeff");
	}

	@Test
	public void fromThePremiumNoticeEverySubscriptionIsLeftUnpaid() {
		signIn("ben@example.com");
		MokaSingCompetitionActivity sing = Robolectric.buildActivity(MokaSingCompetitionActivity.class, new Intent().putExtra("cid", "2")).setup().get();
		GridView grid = sing.findViewById(R.id.sing_a_song_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		int cup = 0;
		while (!"Paper Moon Parade".equals(((SingASongRecord) grid.getAdapter().getItem(cup)).title)) cup++;
		grid.performItemClick(null, cup, 0);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Upgrade to Premium"));

		ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_btn).performClick();
		Intent profile = nextStarted(sing);
		assertEquals(MokaProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertTrue(profile.getBooleanExtra("openpurchase", false));
		MokaProfileActivity own = Robolectric.buildActivity(MokaProfileActivity.class, profile).setup().get();
		own.findViewById(R.id.moka_edit_profile).performClick();

		View tab = subscriptionTab(nextStarted(own));
		assertEquals("", ((TextView) tab.findViewById(R.id.subscription_endtime)).getText().toString());
		int[][] tiles = {{R.id.weekly_sub, R.id.weekly_text}, {R.id.monthly_sub, R.id.monthly_text}, {R.id.yearly_sub, R.id.yearly_text}};
		for (int[] tile : tiles) {
			// Reset before each tile so the wait sees this tile's toast, not the previous tile's
			// toast with the same text.
			ShadowToast.reset();
			tab.findViewById(tile[0]).performClick();
			assertTrue(highlighted(tab, tile[1]));
			waitFor(() -> "Subscription payment failed".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(UStarApp.gMokaUser.mPremium);
		assertFalse(Backend.store().userByEmail("ben@example.com").isPremium());
		assertTrue(Backend.store().orders.isEmpty());
	}

	@Test
	public void aSubscriptionOnTheStoreAccountMakesTheUserPremium() {
		signIn("ben@example.com");
		// The purchase is recorded under id 2, the buyer id asserted below.
		IabHelper.recordPurchaseForTest("karako_premium_weekly", "2", true);
		// The edit screen is built straight from the extras a profile would pass, skipping the
		// screens before it.
		View tab = subscriptionTab(new Intent().putExtra("user_id", "2").putExtra("own_profile", true).putExtra("from", "profile"));

		tab.findViewById(R.id.weekly_sub).performClick();
		waitFor(() -> "Subscription payment successfull".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(UStarApp.gMokaUser.mPremium);
		assertTrue(KarakoPaymentController.mIsPremium);
		assertEquals("2", KarakoPaymentController.mBuyerUser_ID);
		assertTrue(Backend.store().userByEmail("ben@example.com").isPremium());
		// The single stored order carries the weekly subscription's SKU.
		assertEquals("karako_premium_weekly", Backend.store().orders.values().iterator().next().sku);
	}
}
