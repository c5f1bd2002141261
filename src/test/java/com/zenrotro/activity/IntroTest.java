/*
 * Drives IntroductionActivity under Robolectric for a signed-in user, clicking its page buttons
 * and checking the ViewPager position after each step. At the end it presses the trial button on
 * the last page and compares the result with the Backend stub's store. With no purchase recorded,
 * the test expects a failure toast, an unchanged user and no orders. With a purchase recorded
 * through IabHelper first, it expects a success toast, a premium user in both UStarApp and the
 * store, and ToplistActivity started next.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenrotro.JobTestBase;
import com.zenrotro.app.UStarApp;
import com.zenrotro.payment.IabHelper;
import com.zenrotro.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;
import stubs.backend.Store;

public class IntroTest extends JobTestBase {

	/** The view with the id on the intro page that holds the given one. */
	private static View onPageOf(IntroductionActivity intro, int pageViewId, int id) {
		// start_trial_btn sits on more than one page, so the lookup starts from the parent of a
		// view known to be on the wanted page instead of the whole activity.
		return ((View) intro.findViewById(pageViewId).getParent()).findViewById(id);
	}

	@Test
	public void thePagesStepAndTheTrialIsRefusedWhileTheStoreAnswersUnpaid() {
		Store.User ben = signIn("ben@example.com");
		IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
		ViewPager pager = intro.findViewById(R.id.intro_viewpager);
		assertEquals(0, pager.getCurrentItem());

		intro.findViewById(R.id.intro_next_btn1).performClick();
		assertEquals(1, pager.getCurrentItem());
		intro.findViewById(R.id.intro_next_btn2).performClick();
		assertEquals(2, pager.getCurrentItem());
		intro.findViewById(R.id.intro_go_back_3).performClick();
		assertEquals(1, pager.getCurrentItem());
		// The trial button on page 1, the page that holds intro_go_back_2, jumps straight to page
		// 3 and skips page 2.
		onPageOf(intro, R.id.intro_go_back_2, R.id.start_trial_btn).performClick();
		assertEquals(3, pager.getCurrentItem());

		// On page 3 the same id starts the purchase; with none recorded, the toast reports failure
		// and the user, store and orders stay as they were.
		onPageOf(intro, R.id.intro_go_back_4, R.id.start_trial_btn).performClick();
		waitFor(() -> "Payment failed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(intro.isFinishing());
		assertFalse(Backend.store().userByEmail(ben.email).isPremium());
		assertTrue(Backend.store().orders.isEmpty());

		// Back from page 3 lands on page 2, not on page 1 where the jump came from, and no other
		// activity has been started.
		intro.findViewById(R.id.intro_go_back_4).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertNull(nextStarted(intro));
	}

	@Test
	public void aPurchaseTheStoreHoldsMakesTheUserPremiumAndOpensTheFeed() {
		Store.User ben = signIn("ben@example.com");
		// The purchase is recorded before the activity is built, under the signed-in user's id.
		IabHelper.recordPurchaseForTest("karako_premium_monthly", ben.id, true);
		IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
		// The first start_trial_btn the activity finds moves to page 3, as in the test above; the
		// page-3 button then buys.
		intro.findViewById(R.id.start_trial_btn).performClick();
		onPageOf(intro, R.id.intro_go_back_4, R.id.start_trial_btn).performClick();

		waitFor(intro::isFinishing);
		assertEquals("Payment successfull", ShadowToast.getTextOfLatestToast());
		assertEquals(ToplistActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
		assertTrue(UStarApp.gMokaUser.mPremium);
		assertTrue(Backend.store().userByEmail(ben.email).isPremium());
	}
}
