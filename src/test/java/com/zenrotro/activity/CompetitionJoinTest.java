/*
 * Checks what the join button on the "Spring Stars" competition screen does for users in three
 * verification states. A verified user goes on to the competition's song list, an unverified one
 * gets a dialog whose OK sends a verification mail, and one whose mail is pending gets only a
 * toast. joinSpringStars opens the competition through CompetitionTest.openFromTheList and clicks
 * join without waiting, so each test awaits its own outcome.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.zenrotro.JobTestBase;
import com.zenrotro.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.Backend;
import stubs.backend.Store;
import stubs.host.Screen;

public class CompetitionJoinTest extends JobTestBase {

	private static MokaCompInsideActivity joinSpringStars() {
		Intent inside = CompetitionTest.openFromTheList("Spring Stars");
		MokaCompInsideActivity comp = Robolectric.buildActivity(MokaCompInsideActivity.class, inside).setup().get();
		comp.findViewById(R.id.comp_inside_join_btn).performClick();
		return comp;
	}

	@Test
	public void aVerifiedUserJoinsAndPicksASongOfTheCompetition() {
		signIn("anna@example.com");
		MokaCompInsideActivity comp = joinSpringStars();
		// The next activity appears only after the join is processed; peek does not consume it, so
		// nextStarted can still take it below.
		waitFor(() -> shadowOf(comp).peekNextStartedActivity() != null);

		Intent sing = nextStarted(comp);
		assertEquals(MokaSingCompetitionActivity.class.getName(), sing.getComponent().getClassName());
		assertEquals("1", sing.getStringExtra("cid"));
		MokaSingCompetitionActivity songs = Robolectric.buildActivity(MokaSingCompetitionActivity.class, sing).setup().get();
		// Back from the song list starts the competition list.
		songs.onBackPressed();
		assertEquals(MokaCompetitionActivity.class.getName(), nextStarted(songs).getComponent().getClassName());
	}

	@Test
	public void anUnverifiedUserIsAskedToVerifyAndOkSendsTheVerificationMail() {
		Store.User ben = signIn("ben@example.com");
		MokaCompInsideActivity comp = joinSpringStars();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> texts = Screen.texts(dialog.getWindow().getDecorView());
		// The second text must quote the join button's label, and the third is the user's email.
		assertTrue(texts.get(1), texts.get(1).contains("\"Join now\""));
		assertEquals("ben@example.com", texts.get(2));
		dialog.findViewById(R.id.email_validate_ok_btn).performClick();
		assertFalse(dialog.isShowing());
		waitFor(() -> "Verification email sent, please check your mailbox.".equals(ShadowToast.getTextOfLatestToast()));
		// OK sets Ben's verification to VERIFICATION_PENDING and sends the first mail in the store
		// to his address; no activity starts.
		assertEquals("VERIFICATION_PENDING", ben.verification);
		assertEquals("ben@example.com", Backend.store().mails.get(0).to);
		assertNull(nextStarted(comp));
	}

	@Test
	public void withTheMailPendingOnlyAToastReminds() {
		signIn("carla@example.com");
		MokaCompInsideActivity comp = joinSpringStars();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		// For Carla, whose mail is already pending, the reminder toast is the only response: no
		// dialog and no next activity.
		assertEquals("Please check your mailbox, activation email has already been sent.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(nextStarted(comp));
	}
}
