/*
 * Checks the duet list screen and playing a duet from it. A duet added one hour ago makes the
 * latest page hold two duet rows, each listing both singers. Tapping the second tab moves the
 * pager to the top page, where playing the first row starts the song player with duet 1006. Once
 * the player's surface is shown, it plays that song's media URL and the server's view count rises.
 * Back returns to the duet list.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrotro.JobTestBase;
import com.zenrotro.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import stubs.backend.Backend;
import stubs.backend.Json;
import stubs.backend.Store;
import stubs.host.DeviceSurface;
import stubs.host.Screen;

/** J15 duets: DuetActivity (started by Intent) latest and top duets, then the player. */
public class DuetTest extends JobTestBase {

	@Test
	public void latestAndTopDuetsListBothVoicesAndPlayInThePlayer() {
		Store store = Backend.store();
		// Adds duet 7001 on base 202, one hour old, next to the seeded duet, so the latest page
		// lists two.
		FeedTest.addSong(store, "7001", "duet", "3", "202", System.currentTimeMillis() - Store.HOUR);
		signIn("eli@example.com");

		DuetActivity duets = Robolectric.buildActivity(DuetActivity.class, new Intent()).setup().get();
		ViewPager pager = duets.findViewById(R.id.notification_pager);
		// Rows sit at indices 0 and 2, so 4 children on the latest page means two duets; each
		// row's texts are its two singers.
		waitFor(() -> pager.getChildCount() == 2 && rows(pager, 0).getChildCount() == 4);
		assertEquals(List.of("dora_star", "carla"), Screen.texts(rows(pager, 0).getChildAt(0)));
		assertEquals(List.of("dora_star", "ben"), Screen.texts(rows(pager, 0).getChildAt(2)));

		// The first two texts under the root view are the tab captions, in pager order.
		assertEquals(List.of("Latest duets", "Top duets"), Screen.texts(duets.findViewById(R.id.notif_comp_tab).getRootView()).subList(0, 2));
		duets.findViewById(R.id.notif_promo_tab).performClick();
		assertEquals(1, pager.getCurrentItem());
		waitFor(() -> rows(pager, 1).getChildCount() == 4);
		assertEquals(List.of("dora_star", "ben"), Screen.texts(rows(pager, 1).getChildAt(0)));

		// Playing the first top row must start the player with duet 1006.
		rows(pager, 1).getChildAt(0).findViewById(R.id.duet_play_song).performClick();
		Intent open = nextStarted(duets);
		assertEquals("1006", open.getStringExtra("current_song_id"));
		MokaCompSlidingActivity player = Robolectric.buildActivity(MokaCompSlidingActivity.class, open).setup().get();
		Store.Song duet = store.songs.get("1006");
		assertTrue(Screen.texts(player.GetCurrentFragment().getView()).containsAll(List.of(duet.title, "@dora_star")));
		// The fragment's surface texture is shown on a device surface before playback is awaited.
		DeviceSurface.show(player.GetCurrentFragment().getSurfaceTexture());
		waitFor(() -> player.mMediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(Json.songMediaURL(duet)), shadowOf(player.mMediaPlayer).getDataSource());
		// A view count of 22 on the server's record shows the play was reported.
		waitFor(() -> duet.views == 22);

		// Back from the player starts DuetActivity rather than only finishing.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(DuetActivity.class.getName(), nextStarted(player).getComponent().getClassName());
	}

	/** The list of the page that is the pager's child at that index (latest is added first). */
	private static LinearLayout rows(ViewPager pager, int child) {
		View page = pager.getChildAt(child);
		return page.findViewById(R.id.comp_all_list_linear_layout);
	}
}
