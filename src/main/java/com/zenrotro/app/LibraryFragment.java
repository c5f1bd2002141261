/*
 * Shows a karaoke song library as horizontal category cards, and can switch to a paged vertical
 * list of one category's songs. Each view is built from JSON that CompetitionService delivers
 * through JsonDataCallback: categories feed CreateCardLayout, and category batches feed
 * CreateListLayout. A tapped song either opens LibrarySingDialog at once or goes through space,
 * network and confirmation checks before a DownloadService download. The fragment receives the
 * download back through postProcessDownloadedFile. The solo or duet mode, the card or list state
 * and the batch offset stored in SingActivity together decide which request runs next.
 */
package com.zenrotro.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.SingActivity;
import com.zenrotro.data.Category;
import com.zenrotro.data.SingASongRecord;
import com.zenrotro.dialogs.DialogCallback;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.dialogs.UniversalTwoButtonDialog;
import com.zenrotro.network.Connectivity;
import com.zenrotro.network.DownloadCallback;
import com.zenrotro.network.DownloadService;
import com.zenrotro.services.CompetitionService;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.MemoryStatus;
import com.zenrotro.util.USSettings;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the DownloadCallback, so finished downloads and the progress dialog lookup
 * come back to this fragment.
 */
public class LibraryFragment extends Fragment implements DownloadCallback {
	/**
	 * CARDVIEW shows categories as rows of cards; LISTVIEW shows one category as a paged list and
	 * turns on the scroll-to-end loader.
	 */
	private enum GUI_STATE {
		CARDVIEW, LISTVIEW
	}

	/**
	 * Chooses whether solo categories are requested with the TV flag set; it is derived from the
	 * page index.
	 */
	private enum DATA_STATE {
		ALL_BASES, TV_BASES
	}

	/**
	 * Values for mBaseState; the switches in GetCategoriesWithBases and GetBasesByCategory pick
	 * solo or duet endpoints from them.
	 */
	private final int SOLO = 0, DUO = 1;
	protected final String TAG = "US " + LibraryFragment.class.getName();
	private View mFragmentView;
	private LayoutInflater mInflater;
	private GUI_STATE mState = GUI_STATE.CARDVIEW;
	private DATA_STATE mDataState = DATA_STATE.ALL_BASES;
	private int mBaseState = SOLO;
	/**
	 * Must be set through setPageIndex before onCreateView runs, because it is only read there.
	 */
	private int mPageIndex;
	/**
	 * Points to this fragment so that anonymous DialogCallback classes, where 'this' is the
	 * callback, can pass the fragment to DownloadService as its DownloadCallback.
	 */
	private LibraryFragment mLibraryFragment;
	private ScrollView library_scroll_view;
	/**
	 * Replaced with a new list on every category response, so the card view never mixes solo and
	 * duet categories.
	 */
	private ArrayList<Category> mCategories;
	/**
	 * Static, so every LibraryFragment instance writes to the same slot and the last dialog opened
	 * wins.
	 */
	public static LibrarySingDialog mLibrarySingDialog;
	/**
	 * Set when the scroll listener asks for the next batch and cleared at the end of
	 * CreateListLayout, so fast scroll events inside one request do not start duplicate requests.
	 */
	private boolean mNewBatchReqestActive = false;
	/**
	 * Kept so that CreateListLayout can remove the previous listener before it adds a new one.
	 */
	private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;

	public void setPageIndex(int position) {
		mPageIndex = position;
	}

	/**
	 * Created when the download is confirmed and handed out through getProgressDialog.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		mInflater = inflater;
		// Set here rather than in a constructor, so it is ready before any click handler or
		// download callback needs it.
		mLibraryFragment = this;

		Log.d(TAG, "PageIndex: " + mPageIndex);

		mFragmentView = inflater.inflate(R.layout.fragment_library, container,
				false);

		// Page 0 means all bases and page 1 means TV bases, both solo cards; any other index keeps
		// the states from earlier runs or the field defaults.
		if (mPageIndex == 0) {
			mState = GUI_STATE.CARDVIEW;
			mDataState = DATA_STATE.ALL_BASES;
			mBaseState = SOLO;
		} else if (mPageIndex == 1) {
			mState = GUI_STATE.CARDVIEW;
			mDataState = DATA_STATE.TV_BASES;
			mBaseState = SOLO;
		}

		// Starts the category request before the scroll view and buttons are wired up; the
		// response arrives later through the callback and fills card_main_holder.
		InitFragment();

		library_scroll_view = (ScrollView) mFragmentView
				.findViewById(R.id.library_scroll_view);

		// Hide the soft keyboard when the list is touched
		library_scroll_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The activity comes from the static SingActivity.mSingActivity, so this needs
				// that activity to be alive while the fragment is touched.
				InputMethodManager inputMethodManager = (InputMethodManager) SingActivity.mSingActivity
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				View currentFocus = SingActivity.mSingActivity.getCurrentFocus();
				if (currentFocus != null) {
					inputMethodManager.hideSoftInputFromWindow(
							currentFocus.getWindowToken(), 0);
				}
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// after the keyboard is hidden.
				return false;
			}
		});

		final Button solo = (Button) mFragmentView
				.findViewById(R.id.song_btn_solo_bases);
		final Button duo = (Button) mFragmentView
				.findViewById(R.id.song_btn_duets);

		// Going back to offset 0 makes the next list batch start from the top. InitFragment
		// rebuilds the cards only in CARDVIEW; in LISTVIEW only the mode changes and is used by
		// the next request.
		solo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaseState = SOLO;
				// SingActivity.mCurrentBatchOffset is shared, so resetting it here also resets
				// paging for any other fragment that reads it.
				SingActivity.mCurrentBatchOffset = 0;
				InitFragment();
				solo.setTextColor(Color.parseColor("#FFFFFF"));
				duo.setTextColor(Color.parseColor("#555555"));

				solo.setBackgroundResource(R.drawable.library_btn1);
				duo.setBackgroundResource(R.drawable.library_btn2);
			}
		});

		// Mirror of the solo handler: it swaps which button is highlighted and loads duet
		// categories through GetCelebduetts.
		duo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaseState = DUO;
				SingActivity.mCurrentBatchOffset = 0;
				InitFragment();
				solo.setTextColor(Color.parseColor("#555555"));
				duo.setTextColor(Color.parseColor("#FFFFFF"));

				solo.setBackgroundResource(R.drawable.library_btn3);
				duo.setBackgroundResource(R.drawable.library_btn4);
			}
		});

		return mFragmentView;
	}

	/**
	 * Does nothing in LISTVIEW, so mode taps while a list is shown do not replace it with cards.
	 */
	public void InitFragment() {
		if (mState == GUI_STATE.CARDVIEW) {
			GetCategoriesWithBases();
		}
	}

	/**
	 * Returns to cards and reloads them, keeping the current solo or duet mode and the TV flag;
	 * the batch offset is not touched.
	 */
	public void ResetFragment() {
		mState = GUI_STATE.CARDVIEW;
		InitFragment();
	}

	/**
	 * Shows the shared progress bar and requests the artist's bases; the object response is only
	 * logged under its tag.
	 */
	public void GetBasesByArtist(final String artist) {
		SingActivity.mSingActivity.mProgressBar.setVisibility(View.VISIBLE);
		CompetitionService service = new CompetitionService();
		service.GetBasesByArtist(new JsonDataCallback() {

			@Override
			public void processNormalResponse(String data) {
			}

			@Override
			public void processJSONResponse(JSONObject json, String tag) {
				Log.d(TAG, tag);

			}

			@Override
			public void processJSONResponse(JSONArray json, String tag) {
			}

		}, artist);

	}

	/**
	 * A mode that is neither SOLO nor DUO falls through the switch and sends no request.
	 */
	private void GetCategoriesWithBases() {
		switch (mBaseState) {
		case SOLO:
			GetCategoriesWithBasesSOLO();
			break;
		case DUO:
			GetCelebduetts();
			break;
		}
	}

	/**
	 * Sends the solo category request with "solo" and the TV flag, so page 1 differs from page 0
	 * only in that flag.
	 */
	private void GetCategoriesWithBasesSOLO() {
		boolean isTV = false;

		if (mDataState == DATA_STATE.TV_BASES)
			isTV = true;

		SingActivity.mSingActivity.mProgressBar.setVisibility(View.VISIBLE);

		CompetitionService service = new CompetitionService();
		service.getCategoriesWithBases(new JsonDataCallback() {

			@Override
			public void processNormalResponse(String data) {

			}

			@Override
			public void processJSONResponse(JSONObject json, String tag) {
				Log.d(TAG, tag);
				try {

					// The response must hold a "data" array of categories. A missing key or wrong
					// type throws, goes to AppUtil.universalException, and the old cards stay in
					// place.
					JSONArray list = json.getJSONArray("data");
					mCategories = new ArrayList<Category>();

					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = (JSONObject) list.get(i);

						Category category = new Category();
						category.id = AppUtil.getAJSONValue(obj, "id");
						category.name = AppUtil.getAJSONValue(obj, "name");

						// A category without a "bases" key is never added, so it gets no card row.
						if (obj.has("bases")) {
							JSONArray basesList = obj.getJSONArray("bases");

							for (int j = 0; j < basesList.length(); j++) {
								SingASongRecord record = new SingASongRecord();
								record.category = category.name;
								JSONObject songData = (JSONObject) basesList
										.get(j);
								record.base_id = AppUtil.getAJSONValue(
										songData, "base_id");
								record.artist = AppUtil.getAJSONValue(songData,
										"artist");
								record.title = AppUtil.getAJSONValue(songData,
										"title");
								record.length = AppUtil.getAJSONValue(songData,
										"length");
								record.b_file_name = AppUtil.getAJSONValue(
										songData, "b_file_name");
								// Solo cards use the "coverURL916" image, while list rows and duet
								// info use "coverURL11".
								record.album_img = AppUtil.getAJSONValue(
										songData, "coverURL916");
								record.status = AppUtil.getAJSONValue(songData,
										"status");
								record.zipURL = AppUtil.getAJSONValue(songData,
										"zipURL");
								// Marks the record as solo, so a tap on its card goes to
								// handleDownloadAndSingSOLO and not to the duet info lookup.
								record.isSolo = true;

								category.AddBase(record);
							}

							mCategories.add(category);
						}
					}

					// Runs inside the callback, after parsing, so the layout always reflects the
					// list that was just built.
					CreateCardLayout();

				} catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}
			}

			@Override
			public void processJSONResponse(JSONArray json, String tag) {
			}

		}, "solo", isTV);

	}

	/**
	 * Same parse as the solo request, but it reads "duets" arrays and sends no TV flag or mode
	 * string.
	 */
	private void GetCelebduetts() {

		boolean isTV = false;

		if (mDataState == DATA_STATE.TV_BASES)
			isTV = true;

		SingActivity.mSingActivity.mProgressBar.setVisibility(View.VISIBLE);

		CompetitionService service = new CompetitionService();

		service.getCelebDuetsLibrary(new JsonDataCallback() {

			@Override
			public void processNormalResponse(String data) {

			}

			@Override
			public void processJSONResponse(JSONObject json, String tag) {
				Log.d(TAG, tag);
				try {

					JSONArray list = json.getJSONArray("data");
					mCategories = new ArrayList<Category>();

					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = (JSONObject) list.get(i);

						Category category = new Category();
						category.id = AppUtil.getAJSONValue(obj, "id");
						category.name = AppUtil.getAJSONValue(obj, "name");

						if (obj.has("duets")) {
							JSONArray basesList = obj.getJSONArray("duets");

							for (int j = 0; j < basesList.length(); j++) {
								SingASongRecord record = new SingASongRecord();
								record.category = category.name;
								JSONObject songData = (JSONObject) basesList
										.get(j);
								record.base_id = AppUtil.getAJSONValue(
										songData, "base_id");
								// The duet's own "id" is kept separately from base_id;
								// GetCelebDuetbaseInfo later copies it onto the fuller record that
								// it fetches.
								record.duet_id = AppUtil.getAJSONValue(
										songData, "id");
								record.artist = AppUtil.getAJSONValue(songData,
										"artist");
								record.title = AppUtil.getAJSONValue(songData,
										"title");
								record.length = AppUtil.getAJSONValue(songData,
										"length");
								record.b_file_name = AppUtil.getAJSONValue(
										songData, "b_file_name");
								// Duet cards take their picture from "imageURL".
								record.album_img = AppUtil.getAJSONValue(
										songData, "imageURL");
								record.status = AppUtil.getAJSONValue(songData,
										"status");
								record.zipURL = AppUtil.getAJSONValue(songData,
										"zipURL");
								// isSolo false sends taps on these cards through
								// GetCelebDuetbaseInfo before any download check.
								record.isSolo = false;

								category.AddBase(record);
							}

							mCategories.add(category);
						}
					}

					CreateCardLayout();

				} catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}
			}

			@Override
			public void processJSONResponse(JSONArray json, String tag) {
			}

		});

	}

	/**
	 * Rebuilds card_main_holder from mCategories: one horizontal row per category, with a "see
	 * all" link and one card per base. The shared progress bar is hidden once every row is added.
	 */
	private void CreateCardLayout() {

		final LinearLayout holderLayout = (LinearLayout) mFragmentView
				.findViewById(R.id.card_main_holder);

		// Clears the old rows first, because this also runs after a mode switch and must not add
		// to the previous mode's cards.
		holderLayout.removeAllViews();

		for (int i = 0; i < mCategories.size(); i++) {

			final Category category = mCategories.get(i);

			if (category.getBases() != null) {
				final View listRow = mInflater.inflate(
						R.layout.library_card_horizontal_list, null);

				TextView catname = (TextView) listRow
						.findViewById(R.id.card_category_name);

				catname.setText(category.name);

				TextView seelAll = (TextView) listRow
						.findViewById(R.id.card_category_see_all);

				// Switches to LISTVIEW and resets the batch offset to 0 before fetching, so
				// CreateListLayout clears the cards and starts the list at the first batch.
				seelAll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mState = GUI_STATE.LISTVIEW;
						SingActivity.mSingActivity.subframe_title
								.setText(category.name);
						SingActivity.mCurrentBatchOffset = 0;
						GetBasesByCategory(category.id, category.name);
						SingActivity.mSingActivity.ActivateSubheader();

					}
				});

				LinearLayout card_element_holder = (LinearLayout) listRow
						.findViewById(R.id.card_horizontal_holder);

				for (int j = 0; j < category.getBases().size(); j++) {
					final SingASongRecord base = category.getBases().get(j);
					final View card_element = mInflater.inflate(
							R.layout.library_card_horizontal_element, null);

					ImageView card_image = (ImageView) card_element
							.findViewById(R.id.card_base_image);
					TextView card_base_title = (TextView) card_element
							.findViewById(R.id.card_base_title);
					TextView card_base_artist = (TextView) card_element
							.findViewById(R.id.card_base_artist);

					// The last argument, 1000L * 60 * 60 * 24 = 86,400,000 ms, is one day, which
					// UrlImageViewHelper uses as the cache age for the cover.
					UrlImageViewHelper.setUrlDrawable(card_image,
							base.album_img, null, 1000L * 60 * 60 * 24);

					// The base is captured per card, so each card acts on its own record.
					card_image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (base.isSolo) {

								handleDownloadAndSingSOLO(base);
							} else {
								GetCelebDuetbaseInfo(base);

							}

						}
					});

					card_base_title.setText(base.title);
					card_base_artist.setText(base.artist);

					card_element_holder.addView(card_element);

				}

				holderLayout.addView(listRow);
			}
		}

		SingActivity.mSingActivity.mProgressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Adds one batch of rows to card_main_holder, wires the scroll loader for the next batch, and
	 * then moves the shared offset forward.
	 */
	private void CreateListLayout(final ArrayList<SingASongRecord> songs) {

		// Only the latest batch's listener stays, so a scroll never loads another category's songs
		library_scroll_view.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
		// An empty batch adds no listener, so after the listener is removed above, scrolling stops
		// requesting more and paging ends.
		if (songs.size() > 0) {
			// Load the next batch when the list is scrolled to its end
			library_scroll_view.getViewTreeObserver()
					.addOnScrollChangedListener(mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

						@Override
						public void onScrollChanged() {

							// Fires when the last child's bottom is within 20 px of the visible
							// bottom. For example, with bottom 2000, height 800 and scrollY 1190,
							// 800 + 1190 + 20 = 2010 ≥ 2000, so the next batch loads.
							if (mState == GUI_STATE.LISTVIEW
									&& !mNewBatchReqestActive
									&& (library_scroll_view.getChildAt(library_scroll_view
											.getChildCount() - 1).getBottom() <= (library_scroll_view
											.getHeight())
											+ library_scroll_view.getScrollY() + 20)) {

								mNewBatchReqestActive = true;

								Log.d(TAG,
										"REACHED END++++++++++++++++++++++");

								// Uses the first song's category fields, which both category
								// requests set on every record, so the next batch comes from the
								// same category.
								GetBasesByCategory(songs.get(0).category_id,
										songs.get(0).category);
							}
						}
					});
		}

		LinearLayout main_holder = (LinearLayout) mFragmentView
				.findViewById(R.id.card_main_holder);
		// Only the first batch (offset 0) clears the holder; later batches add below the rows
		// already there.
		if (SingActivity.mCurrentBatchOffset == 0)
			main_holder.removeAllViews();

		// A grey spacer goes before the first row and after every row, so each row sits between
		// two spacers.
		for (int j = 0; j < songs.size(); j++) {

			if (j == 0) {
				final View spacer = mInflater.inflate(R.layout.spacer_grey,
						null);

				main_holder.addView(spacer);
			}

			final SingASongRecord base = songs.get(j);
			final View card_element = mInflater.inflate(
					R.layout.library_listview_element, null);

			LinearLayout middleLayout = (LinearLayout) card_element
					.findViewById(R.id.listview_element_middle_layout);
			LinearLayout albumLayout = (LinearLayout) card_element
					.findViewById(R.id.listview_element_album_layout);
			LinearLayout arrowLayout = (LinearLayout) card_element
					.findViewById(R.id.listview_arrow_layout);

			arrowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (base.isSolo) {
						handleDownloadAndSing(base);
					} else {

						GetCelebDuetbaseInfo(base);

					}

				}
			});

			middleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (base.isSolo) {
						handleDownloadAndSing(base);

					} else {
						GetCelebDuetbaseInfo(base);
					}

				}
			});

			// Even indexes get #efefef and odd ones #ffffff; the count restarts at 0 in every
			// batch.
			if (j % 2 == 0) {
				middleLayout.setBackgroundColor(Color.parseColor("#efefef"));
				albumLayout.setBackgroundColor(Color.parseColor("#efefef"));
				arrowLayout.setBackgroundColor(Color.parseColor("#efefef"));
			} else {
				middleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				albumLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				arrowLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			ImageView album_image = (ImageView) card_element
					.findViewById(R.id.library_listview_element_image);
			TextView base_title = (TextView) card_element
					.findViewById(R.id.listview_song_title);
			TextView base_artist = (TextView) card_element
					.findViewById(R.id.listview_song_artist);
			// Same one-day cache age as the card images.
			UrlImageViewHelper.setUrlDrawable(album_image, base.album_img, null,
					1000L * 60 * 60 * 24);
			base_title.setText(base.title);
			base_artist.setText(base.artist);
			main_holder.addView(card_element);

			final View spacer = mInflater
					.inflate(R.layout.spacer_grey, null);

			main_holder.addView(spacer);
		}

		// Cleared only after the rows are in place, so the scroll events caused by adding them
		// cannot request another batch.
		mNewBatchReqestActive = false;
		// Moves forward by a fixed NUM_OF_LIST_ELEMENTS, whatever the batch size; with a value N,
		// successive requests use offsets 0, N, 2N and so on.
		SingActivity.mCurrentBatchOffset += USSettings.NUM_OF_LIST_ELEMENTS;
	}

	/**
	 * Used by solo cards. The checks run in order: file name, existing download, free space,
	 * network, then the user's confirmation. Only the last step downloads.
	 */
	private void handleDownloadAndSingSOLO(final SingASongRecord selectedItem) {
		final String karaokeBaseName = selectedItem.b_file_name;
		// Rejects names containing '/' or the platform separator, so the name stays one path
		// segment under APP_BASES_DIR; a rejected name shows the download failure dialog.
		if (!isPlainFileName(karaokeBaseName)) {
			new UniversalDialog(SingActivity.mSingActivity,
					getString(R.string.DOWNLOAD_PROBLEM),
					getString(R.string.FILE_DOWNLOAD_FAILED), "Ok", null, false);
			return;
		}
		// Check if Song is already downloaded
		selectedItem.isDownloaded = AppUtil.checkBaseExistance(karaokeBaseName);
		// An existing base skips every check and opens LibrarySingDialog directly.
		if (selectedItem.isDownloaded == false) {
			// Check if enough storage space is available
			// if not show warning

			if ((MemoryStatus.getAvailableExternalMemorySize() / (double) 1048576) < USSettings.MINIMUM_SPACE_IN_MBYTES) {
				new UniversalDialog(SingActivity.mSingActivity,
						getString(R.string.STORAGE_SPACE_PROBLEM),
						getString(R.string.INSUFFICIENT_STORAGE_AVAILABLE),
						"Ok", null, false);

			} else if (Connectivity.hasNet(SingActivity.mSingActivity) == false) {
				// Check if connectivity cannot be established
				// Put warning message

				new UniversalDialog(SingActivity.mSingActivity,
						getString(R.string.NO_CONNECTION),
						getString(R.string.SONG_IS_NOT_DOWNLOADED_YET), "Ok",
						null, false);

			} else {
				// Show the download dialog
				new UniversalTwoButtonDialog(SingActivity.mSingActivity, null,
						getString(R.string.karaoke_base_download_question),
						new DialogCallback() {
							@Override
							public void okPress() {
								// Made before the download starts so that getProgressDialog has a
								// dialog to return to DownloadService.
								mProgressDialog = new ProgressDialog(
										SingActivity.mSingActivity);
								// The local zip path is APP_BASES_DIR, the base name and ".zip";
								// postProcessDownloadedFile derives the name back from this path.
								String mLocalDownloadedZip = USSettings.APP_BASES_DIR
										+ karaokeBaseName + ".zip";

								Log.d(TAG,
										"http://files.demo.songs.example/bases/"
												+ karaokeBaseName + ".zip");

								// Passing mLibraryFragment as the callback makes
								// postProcessDownloadedFile receive the file and the same record.
								DownloadService downloadService = new DownloadService(
										SingActivity.mSingActivity,
										selectedItem.zipURL,
										mLibraryFragment,
										DownloadService.DownloadType.KARAOKE_RECORDER_BASE,
										mLocalDownloadedZip, selectedItem);
							}

							@Override
							public void noPress() {

							}
						});
			}
		} else {

			mLibrarySingDialog = new LibrarySingDialog(
					SingActivity.mSingActivity, selectedItem,
					SingActivity.mSingActivity.mProgressBar);

		}
	}

	/**
	 * Asks for the full base data of a duet by its base_id, builds a new record from it, and then
	 * passes that record to handleDownloadAndSing.
	 */
	private void GetCelebDuetbaseInfo(final SingASongRecord _record) {

		SingActivity.mSingActivity.mProgressBar.setVisibility(View.VISIBLE);

		CompetitionService service = new CompetitionService();

		service.getCelebDuetInfo(new JsonDataCallback() {

			@Override
			public void processNormalResponse(String data) {

			}

			@Override
			public void processJSONResponse(JSONObject json, String tag) {
				Log.d(TAG, tag);
				try {

					// The response's "data" is one object, not an array; failures go to
					// universalException with nothing shown to the user.
					JSONObject baseData = json.getJSONObject("data");
					SingASongRecord record = new SingASongRecord();
					record.base_id = AppUtil.getAJSONValue(baseData, "base_id");
					record.artist = AppUtil.getAJSONValue(baseData, "artist");
					record.title = AppUtil.getAJSONValue(baseData, "title");
					record.length = AppUtil.getAJSONValue(baseData, "length");
					record.b_file_name = AppUtil.getAJSONValue(baseData,
							"b_file_name");
					record.album_img = AppUtil.getAJSONValue(baseData,
							"coverURL11");
					record.status = AppUtil.getAJSONValue(baseData, "status");
					record.zipURL = AppUtil.getAJSONValue(baseData, "zipURL");
					record.isSolo = false;
					// The fetched data has no duet id or category, so both are copied from the
					// tapped record.
					record.duet_id = _record.duet_id;
					record.category = _record.category;

					handleDownloadAndSing(record);

				} catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}
			}

			@Override
			public void processJSONResponse(JSONArray json, String tag) {
			}

		}, _record.base_id);
	}

	/**
	 * Returns true for null, or for a name with neither '/' nor File.separatorChar: "song1"
	 * passes, "a/song1" fails.
	 */
	private static boolean isPlainFileName(String name) {
		return name == null
				|| (name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0);
	}

	/**
	 * Follows the same steps as handleDownloadAndSingSOLO; list rows and duet info lookups use it.
	 */
	private void handleDownloadAndSing(final SingASongRecord selectedItem) {
		final String karaokeBaseName = selectedItem.b_file_name;
		if (!isPlainFileName(karaokeBaseName)) {
			new UniversalDialog(SingActivity.mSingActivity,
					getString(R.string.DOWNLOAD_PROBLEM),
					getString(R.string.FILE_DOWNLOAD_FAILED), "Ok", null, false);
			return;
		}
		// Check if Song is already downloaded
		selectedItem.isDownloaded = AppUtil.checkBaseExistance(karaokeBaseName);
		if (selectedItem.isDownloaded == false) {
			// Check if enough storage space is available
			// if not show warning

			if ((MemoryStatus.getAvailableExternalMemorySize() / (double) 1048576) < USSettings.MINIMUM_SPACE_IN_MBYTES) {
				new UniversalDialog(SingActivity.mSingActivity,
						getString(R.string.STORAGE_SPACE_PROBLEM),
						getString(R.string.INSUFFICIENT_STORAGE_AVAILABLE),
						"Ok", null, false);

			} else if (Connectivity.hasNet(SingActivity.mSingActivity) == false) {
				// Check if connectivity cannot be established
				// Put warning message

				new UniversalDialog(SingActivity.mSingActivity,
						getString(R.string.NO_CONNECTION),
						getString(R.string.SONG_IS_NOT_DOWNLOADED_YET), "Ok",
						null, false);

			} else {
				// Show the download dialog
				new UniversalTwoButtonDialog(SingActivity.mSingActivity, null,
						getString(R.string.karaoke_base_download_question),
						new DialogCallback() {
							@Override
							public void okPress() {
								mProgressDialog = new ProgressDialog(
										SingActivity.mSingActivity);
								String mLocalDownloadedZip = USSettings.APP_BASES_DIR
										+ karaokeBaseName + ".zip";

								Log.d(TAG,
										"http://files.demo.songs.example/bases/"
												+ karaokeBaseName + ".zip");

								DownloadService downloadService = new DownloadService(
										SingActivity.mSingActivity,
										selectedItem.zipURL,
										mLibraryFragment,
										DownloadService.DownloadType.KARAOKE_RECORDER_BASE,
										mLocalDownloadedZip, selectedItem);
							}

							@Override
							public void noPress() {

							}
						});
			}
		} else {

			mLibrarySingDialog = new LibrarySingDialog(
					SingActivity.mSingActivity, selectedItem,
					SingActivity.mSingActivity.mProgressBar);

		}
	}

	/**
	 * Unzips the downloaded base into APP_BASES_DIR, deletes the zip, and on success processes the
	 * mp3 and offers to open LibrarySingDialog for the same record.
	 */
	@Override
	public void postProcessDownloadedFile(final DownloadService.DownloadType dt,
			String destinationFile, final SingASongRecord selectedItem) {
		Log.i(TAG, "onDownloadFinished");

		AppUtil.sendGAEvent("Download", "successful", selectedItem.artist
				+ " - " + selectedItem.title);

		boolean result = AppUtil.UnZipFile(destinationFile,
				USSettings.APP_BASES_DIR + "/");
		// Takes the text between the last '/' and ".zip": "/dir/song1.zip" gives "song1", so the
		// mp3 path becomes APP_BASES_DIR + "/song1.mp3".
		String mKaraokeBaseName = destinationFile.substring(
				destinationFile.lastIndexOf("/") + 1,
				destinationFile.lastIndexOf(".zip"));
		String mLocalSongMP3 = USSettings.APP_BASES_DIR + "/"
				+ mKaraokeBaseName + ".mp3";

		// delete the zip archive
		File actualZIPFile = new File(destinationFile);
		// Deletes the archive whether or not unzipping worked, so a failed download leaves no zip
		// and the next tap starts a fresh download.
		actualZIPFile.delete();

		if (result) {

			Log.i(TAG, "Successfully unzipped karaoke base zip package");

			// Hands the extracted mp3 path to AppUtil.encryptDecriptMedia before the song can be
			// opened.
			AppUtil.encryptDecriptMedia(mLocalSongMP3);

			new UniversalDialog(SingActivity.mSingActivity,
					getString(R.string.INFORMATION),
					getString(R.string.DOWNLOAD_COMPLETED), "Ok",
					new DialogCallback() {

						@Override
						public void okPress() {

							AppUtil.sendGAEvent("Song", "select",
									selectedItem.artist + " - "
											+ selectedItem.title);

							// Opens only after the user confirms the completion dialog, and it
							// writes to the shared static slot.
							mLibrarySingDialog = new LibrarySingDialog(
									SingActivity.mSingActivity, selectedItem,
									SingActivity.mSingActivity.mProgressBar);
						}

						@Override
						public void noPress() {

						}
					}, false);

		} else {
			new UniversalDialog(SingActivity.mSingActivity,
					getString(R.string.DOWNLOAD_PROBLEM),
					getString(R.string.FILE_DOWNLOAD_FAILED), "Ok", null, false);
		}
	}

	/**
	 * DownloadService reads the dialog made in okPress through this method; it is null until a
	 * download has been confirmed.
	 */
	@Override
	public ProgressDialog getProgressDialog() {
		return mProgressDialog;
	}

	/**
	 * Fetches one batch of solo bases for a category, starting at the shared offset, which is sent
	 * as a string, and appends it through CreateListLayout.
	 */
	public void GetSoloBasesByCategory(final String category_id,
			final String category_name) {

		Log.d(TAG, "----=== GetSoloBasesByCategory ====---");

		SingActivity.mSingActivity.mProgressBar.setVisibility(View.VISIBLE);

		CompetitionService service = new CompetitionService();
		service.getSongBases(new JsonDataCallback() {

			@Override
			public void processNormalResponse(String data) {

			}

			@Override
			public void processJSONResponse(JSONObject json, String tag) {
				Log.d(TAG, tag);

				try {
					JSONArray bases = json.getJSONArray("data");
					ArrayList<SingASongRecord> basesArray = new ArrayList<SingASongRecord>();

					for (int i = 0; i < bases.length(); i++) {
						SingASongRecord record = new SingASongRecord();
						JSONObject baseData = (JSONObject) bases.get(i);
						record.base_id = AppUtil.getAJSONValue(baseData,
								"base_id");
						record.artist = AppUtil
								.getAJSONValue(baseData, "artist");
						record.title = AppUtil.getAJSONValue(baseData, "title");
						record.length = AppUtil
								.getAJSONValue(baseData, "length");
						record.b_file_name = AppUtil.getAJSONValue(baseData,
								"b_file_name");
						record.album_img = AppUtil.getAJSONValue(baseData,
								"coverURL11");
						record.status = AppUtil
								.getAJSONValue(baseData, "status");
						record.zipURL = AppUtil
								.getAJSONValue(baseData, "zipURL");
						record.isSolo = true;
						// Category name and id are stored on every record, because the scroll
						// loader reads them from the first record to request the next batch.
						record.category = category_name;
						record.category_id = category_id;

						basesArray.add(record);
					}

					// Also moves the shared offset forward, so the progress bar is hidden only
					// after the rows and the offset are updated.
					CreateListLayout(basesArray);

					SingActivity.mSingActivity.mProgressBar
							.setVisibility(View.INVISIBLE);
				}

				catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}

			}

			@Override
			public void processJSONResponse(JSONArray json, String tag) {
			}

		}, category_id, SingActivity.mCurrentBatchOffset + "");

	}

	/**
	 * Fetches one batch of duets, starting at the shared offset; unlike the solo request, only the
	 * offset is sent with it.
	 */
	public void GetDuetBasesByCategory(final String category_id,
			final String category_name) {

		Log.d(TAG, "----=== GetDuetBasesByCategory ====---");

		SingActivity.mSingActivity.mProgressBar.setVisibility(View.VISIBLE);

		CompetitionService service = new CompetitionService();
		service.getCelebDuetBases(new JsonDataCallback() {

			@Override
			public void processNormalResponse(String data) {

			}

			@Override
			public void processJSONResponse(JSONObject json, String tag) {
				Log.d(TAG, tag);

				try {

					// The duet records carry no file name or zip URL; a tap fills them in through
					// GetCelebDuetbaseInfo.
					JSONArray list = json.getJSONArray("data");

					ArrayList<SingASongRecord> basesArray = new ArrayList<SingASongRecord>();

					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = (JSONObject) list.get(i);
						SingASongRecord record = new SingASongRecord();
						record.category = category_name;
						record.category_id = category_id;
						record.base_id = AppUtil.getAJSONValue(obj, "base_id");
						record.duet_id = AppUtil.getAJSONValue(obj, "id");
						record.artist = AppUtil.getAJSONValue(obj, "artist");
						record.title = AppUtil.getAJSONValue(obj, "title");
						record.album_img = AppUtil.getAJSONValue(obj,
								"imageURL");

						record.isSolo = false;
						basesArray.add(record);
					}

					CreateListLayout(basesArray);

					SingActivity.mSingActivity.mProgressBar
							.setVisibility(View.INVISIBLE);

				} catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}

			}

			@Override
			public void processJSONResponse(JSONArray json, String tag) {
			}

		}, SingActivity.mCurrentBatchOffset);

	}

	/**
	 * Both the "see all" link and the scroll loader call this, so the current mode at that moment
	 * picks the endpoint even when the list was opened in the other mode.
	 */
	public void GetBasesByCategory(final String category_id,
			final String category_name) {
		switch (mBaseState) {
		case SOLO:
			GetSoloBasesByCategory(category_id, category_name);
			break;
		case DUO:
			GetDuetBasesByCategory(category_id, category_name);
			break;
		}
	}

	private void OpenSongDialog() {
	}
}
