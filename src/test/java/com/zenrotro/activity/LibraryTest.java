/*
 * Opens SingActivity for a signed-in user and reads the texts of its two ViewPager pages to check
 * the library that the Backend stub serves. openLibrary, pageView and page are shared helpers,
 * also usable from other tests in the package. page turns a page's card holder into a list of
 * texts, or an empty list while the fragment has no view, so a wait can poll it before the page
 * exists. The cases cover switching categories between solo and duet bases, the TV tab, and
 * recreation. They also cover the permission request made from a song's sing dialog, and a See all
 * list that loads more songs as its scroll view reaches the end.
 */
package com.zenrotro.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.zenrotro.activity.SingSteps.allowRequestedPermissions;
import static com.zenrotro.activity.SingSteps.dialogWith;
import static com.zenrotro.activity.SingSteps.downloadedBase;
import static com.zenrotro.activity.SingSteps.item;
import static com.zenrotro.activity.SingSteps.press;
import static com.zenrotro.activity.SingSteps.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenrotro.JobTestBase;
import com.zenrotro.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.backend.Backend;
import stubs.backend.Store;
import stubs.host.Screen;

/** J16: the library, SingActivity with its LibraryFragment pages 0 (all bases) and 1 (TV). */
public class LibraryTest extends JobTestBase {

	/**
	 * Returns only once both pages list a See all entry, so callers start from filled pages.
	 */
	static SingActivity openLibrary(Intent intent) {
		signIn("anna@example.com");
		SingActivity library = Robolectric.buildActivity(SingActivity.class, intent).setup().get();
		waitFor(() -> page(library, 0).contains("See all") && page(library, 1).contains("See all"));
		return library;
	}

	static View pageView(SingActivity library, int index) {
		ViewPager pager = library.findViewById(R.id.library_main_holder);
		// The fragment is taken from the adapter by position instead of from the pager's children;
		// its getView can still be null, which page handles.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	static List<String> page(SingActivity library, int index) {
		View view = pageView(library, index);
		// An empty list makes contains and containsAll return false instead of throwing, so a
		// waitFor condition keeps polling.
		return view == null ? List.of() : Screen.texts(view.findViewById(R.id.card_main_holder));
	}

	@Test
	public void categoriesOfSoloAndDuetBasesAndTheTvPage() {
		SingActivity library = openLibrary(new Intent());
		assertTrue(page(library, 0).containsAll(List.of("Pop", "Sunny Road", "Mira Vale", "Paper Moon Parade", "Rock",
				"Electric Night", "Run With The Wind")));
		assertTrue(Screen.texts(item(pageView(library, 0), R.id.card_main_holder, "Ballads")).contains("Quiet Harbour"));
		// A duet base is absent while page 0 shows solo bases.
		assertFalse(page(library, 0).contains("Two Hearts Home"));
		List<String> tv = page(library, 1);
		assertTrue(tv.containsAll(List.of("Sunny Road", "Quiet Harbour", "Run With The Wind")));
		// The TV page holds only some of the songs: ones listed on page 0 are left out here.
		assertFalse(tv.contains("Electric Night") || tv.contains("Paper Moon Parade"));

		// The duets button swaps page 0 to duet categories, and the solo button swaps it back.
		pageView(library, 0).findViewById(R.id.song_btn_duets).performClick();
		waitFor(() -> page(library, 0).containsAll(List.of("Duets", "Two Hearts Home", "City Lights Duet", "Dora Star")));
		assertFalse(page(library, 0).contains("Sunny Road"));
		pageView(library, 0).findViewById(R.id.song_btn_solo_bases).performClick();
		waitFor(() -> page(library, 0).contains("Sunny Road"));

		// The opentvtab extra set to "1" opens the library on page 1.
		SingActivity tvTab = Robolectric.buildActivity(SingActivity.class, new Intent().putExtra("opentvtab", "1")).setup().get();
		assertEquals(1, ((ViewPager) tvTab.findViewById(R.id.library_main_holder)).getCurrentItem());

		// Recreated (the device turned), the library still shows both its pages.
		SingActivity turned = Robolectric.buildActivity(SingActivity.class, new Intent()).setup().recreate().get();
		waitFor(() -> page(turned, 0).contains("Electric Night") && page(turned, 1).contains("Quiet Harbour"));
		// After recreation the TV page still leaves out the same songs.
		assertFalse(page(turned, 1).contains("Electric Night"));
	}

	@Test
	public void aSingDialogAsksOnlyForWhatTheAppLacksAndOpens() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA); // granted earlier
		SingActivity library = openLibrary(new Intent());
		downloadedBase("101");
		item(pageView(library, 0), R.id.card_horizontal_holder, "Sunny Road").findViewById(R.id.card_base_image).performClick();
		Dialog sing = dialogWith(R.id.library_play_btn);
		press(BUTTON_POSITIVE);
		// The last permission request must not include CAMERA, which was granted before the
		// library opened.
		assertFalse(List.of(shadowOf(library).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
		allowRequestedPermissions(library);
		// Once the requested permissions are allowed, the sing dialog's texts include 00:24.
		assertTrue(Screen.texts(sing.getWindow().getDecorView()).contains("00:24"));
	}

	@Test
	public void seeAllListsTheCategoryFifteenAtATimeAsTheListEndIsReached() {
		// Twenty extra solo bases with ids "901" to "9020", all in category "1", push the Pop list
		// past one page of 15.
		for (int i = 1; i <= 20; i++) {
			Store.Base base = new Store.Base();
			base.id = "90" + i;
			base.type = "solo";
			base.artist = "Extra Artist";
			// %02d zero-pads the number, so i = 3 gives "Extra Song 03".
			base.title = String.format("Extra Song %02d", i);
			base.fileName = "extra_" + i;
			base.categories.add("1");
			Backend.store().bases.put(base.id, base);
		}
		SingActivity library = openLibrary(new Intent());
		item(pageView(library, 0), R.id.card_main_holder, "Pop").findViewById(R.id.card_category_see_all).performClick();
		waitFor(() -> !page(library, 0).contains("See all") && page(library, 0).contains("Extra Song 12"));
		assertEquals(View.VISIBLE, library.findViewById(R.id.subframe_header).getVisibility());
		assertEquals("Pop", library.subframe_title.getText().toString());
		// Each listed song gives two texts, title then artist (as the subList below shows), so 15
		// songs make 30 entries.
		assertEquals(15 * 2, page(library, 0).size());

		scrollToEnd(pageView(library, 0).findViewById(R.id.library_scroll_view));
		// Reaching the end loads the rest: 23 songs make 46 texts, and texts 30 and 31 are the
		// 16th song, Extra Song 13, right after the first 15.
		waitFor(() -> page(library, 0).size() == 23 * 2);
		assertEquals(List.of("Extra Song 13", "Extra Artist"), page(library, 0).subList(30, 32));

		// The back button leaves the category list, bringing back the See all entries and the
		// competition header.
		library.findViewById(R.id.library_back_btn).performClick();
		waitFor(() -> page(library, 0).contains("See all"));
		assertEquals(View.VISIBLE, library.findViewById(R.id.competition_header).getVisibility());

		// another category's list, scrolled to its end, pages in none of the first one's songs
		item(pageView(library, 0), R.id.card_main_holder, "Rock").findViewById(R.id.card_category_see_all).performClick();
		waitFor(() -> !page(library, 0).contains("See all") && page(library, 0).contains("Electric Night"));
		scrollToEnd(pageView(library, 0).findViewById(R.id.library_scroll_view));
		// The scroll's load is over once the progress bar is invisible; Rock still lists only its
		// 2 songs, which is 4 texts.
		waitFor(() -> library.mProgressBar.getVisibility() == View.INVISIBLE);
		assertEquals(2 * 2, page(library, 0).size());
	}
}
