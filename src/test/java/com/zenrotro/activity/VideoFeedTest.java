/*
 * Opens the auto-playing video feed directly by Intent and checks which row plays as the list
 * scrolls, on a phone and a tablet screen size. Each song adds two children to the row holder, so
 * song rows sit at even child indices. The tests show each row's TextureView, scroll, then read
 * the screen's MediaPlayer through its Robolectric shadow. The first test also reports a row
 * through its overflow menu; the second checks that a playing row keeps playing and that closing
 * releases the player.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.zenrotro.JobTestBase;
import com.zenrotro.tv.R;
import com.zenrotro.ui.ScrollViewExt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import stubs.backend.Backend;
import stubs.backend.Json;
import stubs.backend.Store;
import stubs.host.DeviceSurface;
import stubs.host.Screen;

/** J13 auto-playing video feed: ScollVideoActivity, started by Intent, on a phone tall enough for a whole row. */
@Config(qualifiers = "w360dp-h800dp")
public class VideoFeedTest extends JobTestBase {

	@Test
	public void topSongsPlayWhenAWholeRowIsInViewAndARowIsReported() {
		Store store = Backend.store();
		Store.User ben = store.userByEmail("ben@example.com");
		signIn(ben.email);
		// opened on its own: no feed screen came before it in this process
		ToplistActivity.mToplistActivity = null;
		ScollVideoActivity video = Robolectric.buildActivity(ScollVideoActivity.class, new Intent()).setup().get();
		LinearLayout rows = video.findViewById(R.id.competitor_list_holder_layout);
		// With n songs the holder is complete at 2n children, and child 2 is the second song row.
		waitFor(() -> rows.getChildCount() == store.songs.size() * 2);
		Store.Song top = store.songs.get("1001");
		// The first row must show song "1001" with its uploader, title, artist and plays, plus the
		// like and comment counts the store computes.
		assertTrue(Screen.texts(rows.getChildAt(0)).containsAll(List.of("A", "anna", top.title, top.artist, top.views + " plays",
				"" + store.likeCount(top), "" + store.commentCount(top))));
		assertTrue(Screen.texts(rows.getChildAt(2)).contains("carla"));

		for (int i = 0; i < rows.getChildCount(); i += 2) {
			DeviceSurface.show((TextureView) rows.getChildAt(i).findViewById(R.id.player_exosurface));
		}
		ScrollViewExt scroll = video.findViewById(R.id.competitor_scrollview);
		// Scrolling the second song row to the top leaves it wholly in view on this screen, so it
		// is the one that starts playing.
		scroll.scrollTo(0, rows.getChildAt(2).getTop());
		waitFor(() -> video.mMediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(Json.songMediaURL(store.songs.get("1003"))), shadowOf(video.mMediaPlayer).getDataSource());
		// While a row plays, its preview image is hidden.
		assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.toplist_video_preview_image).getVisibility());

		rows.getChildAt(2).findViewById(R.id.karatop_three_dot).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The listener is called directly with the report item, as a tap on that menu entry would
		// call it.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.karatop_report_abuse));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Thank you. We will investigate the problem with the content.", ShadowToast.getTextOfLatestToast());
		Store.Report report = store.reports.get(0);
		// The report is stored against the signed-in user, the playing song's id and its type.
		assertEquals(List.of(ben.id, "1003", "solo"), List.of(report.user, report.contentId, report.contentType));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void onATabletTheLaterOfTwoWholeRowsPlaysOnAndClosingReleasesThePlayer() {
		signIn("ben@example.com");
		ActivityController<ScollVideoActivity> screen = Robolectric.buildActivity(ScollVideoActivity.class, new Intent()).setup();
		ScollVideoActivity video = screen.get();
		LinearLayout rows = video.findViewById(R.id.competitor_list_holder_layout);
		// A non-zero height for child 4 shows that layout has run, which the scroll offsets below
		// depend on.
		waitFor(() -> rows.getChildCount() == Backend.store().songs.size() * 2 && rows.getChildAt(4).getHeight() > 0);
		for (int i = 0; i < rows.getChildCount(); i += 2) {
			DeviceSurface.show((TextureView) rows.getChildAt(i).findViewById(R.id.player_exosurface));
		}
		// rows 2 and 4 (children) are whole in view at both offsets; the later one plays
		ScrollViewExt scroll = video.findViewById(R.id.competitor_scrollview);
		scroll.scrollTo(0, rows.getChildAt(2).getTop() - 100);
		// Waiting for 2000 ms of playback gives a baseline position that a restart would drop
		// below.
		waitFor(() -> video.mMediaPlayer.isPlaying() && video.mMediaPlayer.getCurrentPosition() >= 2000);
		DataSource playing = shadowOf(video.mMediaPlayer).getDataSource();

		scroll.scrollTo(0, rows.getChildAt(2).getTop());
		// Half a second of main-looper time lets any scroll handling run before checking that the
		// same source still plays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(playing, shadowOf(video.mMediaPlayer).getDataSource());
		// A position still at or past 2000 ms means the second scroll did not restart playback.
		assertTrue(video.mMediaPlayer.isPlaying() && video.mMediaPlayer.getCurrentPosition() >= 2000);
		// Row 2 is not the one playing, so its preview image stays visible.
		assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.toplist_video_preview_image).getVisibility());

		screen.pause().stop().destroy();
		// Taking the activity through pause, stop and destroy must leave the player in the END
		// state, which MediaPlayer reaches only after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(video.mMediaPlayer).getState());
	}
}
