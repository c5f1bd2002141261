/*
 * Runs a text search against three remote services and shows the results as stacked lists of base
 * tracks, sung songs and users, started either from a "searched_text" intent extra or from the
 * search icon. Each search callback parses a JSON "data" array into records held in a field, then
 * builds its list views into the shared search_main_holder, so the order in which the replies
 * arrive decides how that holder is cleared and stacked. Tapping a base opens a LibrarySingDialog
 * at once if its file is already on disk; otherwise storage and network are checked, the user is
 * asked, and a zip is downloaded that postProcessDownloadedFile unpacks. Duet bases first fetch
 * extra details. Tapping a song hands the whole song list to a sliding player, tapping a user
 * opens a profile, and the static mLibrarySingDialog is reused when a permission result arrives.
 */
package com.zenrotro.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.app.LibrarySingDialog;
import com.zenrotro.app.UStarApp;
import com.zenrotro.data.CompetitorListElement;
import com.zenrotro.data.SingASongRecord;
import com.zenrotro.dialogs.DialogCallback;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.dialogs.UniversalTwoButtonDialog;
import com.zenrotro.network.Connectivity;
import com.zenrotro.network.DownloadCallback;
import com.zenrotro.network.DownloadService;
import com.zenrotro.services.CompetitionService;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.services.UserService;
import com.zenrotro.tv.R;
import com.zenrotro.ui.CompetitorsRecord;
import com.zenrotro.user.USUser;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.MemoryStatus;
import com.zenrotro.util.USSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements DownloadCallback {


	private final String TAG = "US " + SearchActivity.class.getName();
	/**
	 * Result lists, one per search. Each search callback replaces its list with a new one, and
	 * CreateUserLayout reads the sizes of mBases and mSongs to decide whether to clear the holder.
	 */
	private ArrayList<SingASongRecord> mBases = new ArrayList<SingASongRecord>();
	private ArrayList<USUser> mUsers = new ArrayList<USUser>();
	private ArrayList<CompetitorsRecord> mSongs = new ArrayList<CompetitorsRecord>();

	/**
	 * Static, so it is shared by every instance of this activity. It is assigned whenever a sing
	 * dialog is opened, and onRequestPermissionsResult calls initAudio on whichever dialog was
	 * assigned last.
	 */
	public static LibrarySingDialog mLibrarySingDialog;

	private TextView mInputField;
	private ProgressBar mProgressbar;

	/**
	 * Created only when the user accepts a download; until then getProgressDialog returns null.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		InitMenuButtons();

		String searched_text = getIntent().getStringExtra("searched_text");

		mInputField = (TextView) findViewById(R.id.search_page_input);
		mProgressbar = (ProgressBar) findViewById(R.id.searchProgressBar);
		ImageView search_icon = (ImageView) findViewById(R.id.search_icon);
		// A new search empties all three lists before the requests go out. CreateUserLayout relies
		// on this: mBases and mSongs are empty until their own replies arrive.
		search_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBases != null) {
					mBases.clear();
				}
				if (mUsers != null) {
					mUsers.clear();
				}
				if (mSongs != null) {
					mSongs.clear();
				}
				// All three searches use the same text and run independently. Each one shows the
				// shared progress bar, and each reply hides it again, so the bar can disappear
				// while other replies are still pending.
				SearchForBases(mInputField.getText().toString());
				SearchForSongs(mInputField.getText().toString());
				SearchForUsers(mInputField.getText().toString());
			}
		});

		// The searches start only when an extra was passed in. Otherwise the screen waits for the
		// search icon.
		if (searched_text != null) {
			SearchForBases(searched_text);
			SearchForUsers(searched_text);
			SearchForSongs(searched_text);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Back is always consumed here and routed through the app's navigation helper, so the
		// default back handling never runs for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) // do consume this event
		{
			Log.d(getClass().getName(), "Back button pressed");
			UStarApp.gNavigationHelper.goBack(this);
			ret = true;
		}

		else
			// propagate something different that back button
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}

	private void SearchForBases(String text) {
		mProgressbar.setVisibility(View.VISIBLE);
		CompetitionService service = new CompetitionService();

		service.searchForBases(new JsonDataCallback() {

			@Override
			public void processNormalResponse(String sResponse) {
			}

			@Override
			public void processJSONResponse(JSONArray json, String sContent) {
			}

			// Only the JSONObject form of the reply is handled. The string and array forms are
			// left empty, so a reply delivered in those forms shows nothing.
			@Override
			public void processJSONResponse(JSONObject json, String sContent) {
				Log.d(TAG, sContent);
				try {
					JSONArray list = json.getJSONArray("data");

					// The field is replaced, not appended to. Only the rows of the latest reply
					// are shown and used by the click handlers.
					mBases = new ArrayList<SingASongRecord>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = (JSONObject) list.get(i);
						SingASongRecord record = new SingASongRecord();
						record.artist = AppUtil.getAJSONValue(obj, "artist");
						record.title = AppUtil.getAJSONValue(obj, "title");
						record.b_file_name = AppUtil.getAJSONValue(obj, "b_file_name");
						record.length = AppUtil.getAJSONValue(obj, "length");
						record.fix_cut = AppUtil.getAJSONValue(obj, "fix_cut");

						record.baseType = AppUtil.getAJSONValue(obj, "type");
						record.album = AppUtil.getAJSONValue(obj, "album");
						record.base_id = AppUtil.getAJSONValue(obj, "base_id");
						record.album_img = AppUtil.getAJSONValue(obj, "coverURL916");

						// Any type other than "solo" (case ignored) counts as a duet. Only duets
						// keep the "id" value as duet_id, which GetCelebDuetbaseInfo later copies
						// to its new record.
						if (record.baseType.equalsIgnoreCase("solo")) {
							record.isSolo = true;
						} else {
							record.isSolo = false;
							record.duet_id = AppUtil.getAJSONValue(obj, "id");
						}

						// only the first category is used
						JSONArray categories = obj.getJSONArray("categories");
						// A missing "categories" key throws and aborts the whole reply, but an
						// empty array just leaves the category unset.
						if (categories.length() != 0) {
							JSONObject cat_obj = (JSONObject) categories.get(0);
							record.category = cat_obj
									.getString("name");
						}

						mBases.add(record);
					}

					// CreateListLayout clears the holder first, so the bases list always ends up
					// at the top of whatever is shown afterwards.
					CreateListLayout(mBases);

					mProgressbar.setVisibility(View.INVISIBLE);
				} catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}
			}
		}, text);
	}

	private void SearchForSongs(String text) {
		mProgressbar.setVisibility(View.VISIBLE);
		CompetitionService service = new CompetitionService();

		service.searchForSongs(new JsonDataCallback() {

			@Override
			public void processNormalResponse(String sResponse) {
			}

			@Override
			public void processJSONResponse(JSONArray json, String sContent) {
			}

			@Override
			public void processJSONResponse(JSONObject json, String sContent) {
				Log.d(TAG, "SONG RESULT" + sContent);
				try {
					JSONArray list = json.getJSONArray("data");
					mSongs = new ArrayList<CompetitorsRecord>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = (JSONObject) list.get(i);
						String songType = AppUtil.getAJSONValue(obj, "type");
						CompetitorsRecord record = new CompetitorsRecord();
						// The type sits on the outer item, but every other field is read from its
						// nested "song" object.
						if ("solo".equalsIgnoreCase(songType)) {
							record.isSolo = true;
						} else {
							record.isSolo = false;
						}

						JSONObject songObj = obj.getJSONObject("song");

						record.song_id = AppUtil.getAJSONValue(songObj, "id");
						record.user_id = AppUtil.getAJSONValue(songObj, "user_id");
						record.viewstat = AppUtil.getAJSONValue(songObj, "views");
						record.likes = AppUtil.getAJSONValue(songObj, "likes");
						record.votes = AppUtil.getAJSONValue(songObj, "votes");
						record.comments = AppUtil.getAJSONValue(songObj, "comments");
						record.timestamp = AppUtil.getAJSONValue(songObj, "timestamp");

						record.title = AppUtil.getAJSONValue(songObj, "title");
						record.artist = AppUtil.getAJSONValue(songObj, "artist");
						record.username = AppUtil.getAJSONValue(songObj, "username");
						record.avatar_url = AppUtil.getAJSONValue(songObj, "useravatar");
						record.album_img = AppUtil.getAJSONValue(songObj, "imageURL");
						record.video_url = AppUtil.getAJSONValue(songObj, "videoURL");
						// getBoolean throws if "liked" or "voted" is missing or not a boolean.
						// That ends parsing for the whole reply, not just for this row.
						record.has_liked = songObj.getBoolean("liked");
						record.has_voted = songObj.getBoolean("voted");

						mSongs.add(record);
					}

					// Unlike the bases list, this list is appended to the holder without clearing
					// it, so it lands after whatever is already there.
					CreateSongListLayout(mSongs);

					mProgressbar.setVisibility(View.INVISIBLE);
				} catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}
			}
		}, text);
	}

	private void SearchForUsers(String text) {
		mProgressbar.setVisibility(View.VISIBLE);
		UserService service = new UserService();

		service.searchForUsers(new JsonDataCallback() {

			@Override
			public void processNormalResponse(String sResponse) {
			}

			@Override
			public void processJSONResponse(JSONArray json, String sContent) {
			}

			@Override
			public void processJSONResponse(JSONObject json, String sContent) {
				Log.d(TAG, sContent);
				try {
					JSONArray list = json.getJSONArray("data");

					mUsers = new ArrayList<USUser>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = (JSONObject) list.get(i);
						USUser record = new USUser();
						record.username = AppUtil.getAJSONValue(obj, "username");
						record.userid = AppUtil.getAJSONValue(obj, "user_id");
						// The avatar URL is set only for a present, non-null value, so it stays
						// null otherwise. CreateUserLayout uses that null to skip loading an
						// image.
						if (obj.has("useravatar") && !obj.isNull("useravatar")) {
							record.avatarURL = AppUtil.getAJSONValue(obj, "useravatar");
						}
						record.likes = AppUtil.getAJSONValue(obj, "likes");
						record.plays = AppUtil.getAJSONValue(obj, "plays");
						mUsers.add(record);
					}

					CreateUserLayout(mUsers);

					mProgressbar.setVisibility(View.INVISIBLE);
				} catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}
			}
		}, text);
	}

	/**
	 * Builds the bases list: one card per record, a spacer before the first card and after every
	 * card. Three records, for example, give four spacers and three cards.
	 */
	private void CreateListLayout(ArrayList<SingASongRecord> songs) {
		LinearLayout holderLayout = (LinearLayout) findViewById(R.id.search_main_holder);
		// Everything in the holder is removed, including song or user lists that arrived earlier,
		// before the new list view is added.
		holderLayout.removeAllViews();

		View listView = getLayoutInflater().inflate(R.layout.library_listview, null);
		holderLayout.removeAllViews();
		holderLayout.addView(listView);

		LinearLayout main_holder = (LinearLayout) listView.findViewById(R.id.library_listview_main_holder);

		for (int j = 0; j < songs.size(); j++) {

			// The leading spacer is added only when there is at least one record, so an empty
			// result leaves an empty list view with no spacers.
			if (j == 0) {
				View spacer = getLayoutInflater().inflate(R.layout.spacer_grey, null);
				main_holder.addView(spacer);
			}

			// Held final so that each card's click handlers keep their own record.
			final SingASongRecord base = songs.get(j);

			View card_element = getLayoutInflater().inflate(R.layout.library_listview_element, null);

			LinearLayout middleLayout = (LinearLayout) card_element.findViewById(R.id.listview_element_middle_layout);
			LinearLayout albumLayout = (LinearLayout) card_element.findViewById(R.id.listview_element_album_layout);
			LinearLayout arrowLayout = (LinearLayout) card_element.findViewById(R.id.listview_arrow_layout);

			arrowLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Solo bases go straight to the download-or-sing check. Duets first need the
					// details that GetCelebDuetbaseInfo fetches by base_id.
					if (base.isSolo) {
						handleDownloadAndSingSOLO(base);
					} else {
						GetCelebDuetbaseInfo(base);
					}
				}
			});

			middleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (base.isSolo) {
						handleDownloadAndSingSOLO(base);
					} else {
						GetCelebDuetbaseInfo(base);
					}
				}
			});

			// Rows alternate between two background colours. Row 0 and row 2 get the first colour
			// and row 1 gets the second, applied to all three parts of the card so the row looks
			// like one piece.
			if (j % 2 == 0) {
				middleLayout.setBackgroundColor(Color.parseColor("#efefef"));
				albumLayout.setBackgroundColor(Color.parseColor("#efefef"));
				arrowLayout.setBackgroundColor(Color.parseColor("#efefef"));
			} else {
				middleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				albumLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				arrowLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			ImageView album_image = (ImageView) card_element.findViewById(R.id.library_listview_element_image);
			TextView base_title = (TextView) card_element.findViewById(R.id.listview_song_title);
			TextView base_artist = (TextView) card_element.findViewById(R.id.listview_song_artist);

			// The album image is loaded from its URL with a cache lifetime of one day.
			UrlImageViewHelper.setUrlDrawable(album_image, base.album_img, null,
					DateUtils.DAY_IN_MILLIS);

			base_title.setText(base.title);
			base_artist.setText(base.artist);

			main_holder.addView(card_element);

			View spacer = getLayoutInflater().inflate(R.layout.spacer_grey, null);
			main_holder.addView(spacer);
		}
	}

	/**
	 * Builds the same card layout as CreateListLayout, but for sung songs. Both click areas play
	 * the video instead of opening a sing dialog.
	 */
	private void CreateSongListLayout(ArrayList<CompetitorsRecord> songs) {
		LinearLayout holderLayout = (LinearLayout) findViewById(R.id.search_main_holder);

		View listView = getLayoutInflater().inflate(R.layout.library_listview, null);
		holderLayout.addView(listView);

		LinearLayout main_holder = (LinearLayout) listView.findViewById(R.id.library_listview_main_holder);

		for (int j = 0; j < songs.size(); j++) {

			if (j == 0) {
				View spacer = getLayoutInflater().inflate(R.layout.spacer_grey, null);
				main_holder.addView(spacer);
			}

			final CompetitorsRecord record = songs.get(j);

			View card_element = getLayoutInflater().inflate(R.layout.library_listview_element, null);

			LinearLayout middleLayout = (LinearLayout) card_element.findViewById(R.id.listview_element_middle_layout);
			LinearLayout albumLayout = (LinearLayout) card_element.findViewById(R.id.listview_element_album_layout);
			LinearLayout arrowLayout = (LinearLayout) card_element.findViewById(R.id.listview_arrow_layout);

			arrowLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playVideo(record);
				}
			});

			middleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playVideo(record);
				}
			});

			if (j % 2 == 0) {
				middleLayout.setBackgroundColor(Color.parseColor("#efefef"));
				albumLayout.setBackgroundColor(Color.parseColor("#efefef"));
				arrowLayout.setBackgroundColor(Color.parseColor("#efefef"));
			} else {
				middleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				albumLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				arrowLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			ImageView album_image = (ImageView) card_element.findViewById(R.id.library_listview_element_image);
			TextView base_title = (TextView) card_element.findViewById(R.id.listview_song_title);
			TextView base_artist = (TextView) card_element.findViewById(R.id.listview_song_artist);

			UrlImageViewHelper.setUrlDrawable(album_image, record.album_img, null,
					DateUtils.DAY_IN_MILLIS);

			base_title.setText(record.title);
			base_artist.setText(record.artist);

			main_holder.addView(card_element);

			View spacer = getLayoutInflater().inflate(R.layout.spacer_grey, null);
			main_holder.addView(spacer);
		}
	}

	/**
	 * Builds the user list from the user layouts. Each card opens that user's profile.
	 */
	private void CreateUserLayout(ArrayList<USUser> users) {
		LinearLayout holderLayout = (LinearLayout) findViewById(R.id.search_main_holder);
		// the songs' reply comes before the users' on a new search: keep them
		if (mBases.size() == 0 && mSongs.size() == 0) {
			holderLayout.removeAllViews();
		}
		View listView = getLayoutInflater().inflate(R.layout.seaarch_user_list, null);
		holderLayout.addView(listView);

		LinearLayout main_holder = (LinearLayout) listView.findViewById(R.id.search_user_main_holder);

		for (int j = 0; j < users.size(); j++) {

			if (j == 0) {
				View spacer = getLayoutInflater().inflate(R.layout.spacer_grey, null);
				main_holder.addView(spacer);
			}

			final USUser user = users.get(j);

			View card_element = getLayoutInflater().inflate(R.layout.search_user_element, null);
			TextView search_username = (TextView) card_element.findViewById(R.id.search_username);
			search_username.setText(user.username);

			LinearLayout middleLayout = (LinearLayout) card_element.findViewById(R.id.search_user_middle_layout);
			LinearLayout layout = (LinearLayout) card_element.findViewById(R.id.search_user_album_layout);
			LinearLayout arrowLayout = (LinearLayout) card_element.findViewById(R.id.search_user_arrow_layout);

			arrowLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The profile screen reads "user_id" and "own_profile" from the navigation
					// helper. false here marks another user's profile, unlike the menu's profile
					// tab.
					UStarApp.gNavigationHelper.resetParamArrays();
					UStarApp.gNavigationHelper.addParameter("user_id", user.userid);
					UStarApp.gNavigationHelper.addParameter("own_profile", false);
					UStarApp.gNavigationHelper.setFromActivity(SearchActivity.this);
					UStarApp.gNavigationHelper.setPrevCls(SearchActivity.class);
					UStarApp.gNavigationHelper.startNewActivity(SearchActivity.this, MokaProfileActivity.class);
				}
			});

			middleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UStarApp.gNavigationHelper.resetParamArrays();
					UStarApp.gNavigationHelper.addParameter("user_id", user.userid);
					UStarApp.gNavigationHelper.addParameter("own_profile", false);
					UStarApp.gNavigationHelper.setFromActivity(SearchActivity.this);
					UStarApp.gNavigationHelper.setPrevCls(SearchActivity.class);
					UStarApp.gNavigationHelper.startNewActivity(SearchActivity.this, MokaProfileActivity.class);
				}
			});

			ImageView album_image = (ImageView) card_element.findViewById(R.id.search_user_avatar_img);

			// The image view is left untouched when there is no avatar URL.
			if (user.avatarURL != null)

				UrlImageViewHelper.setUrlDrawable(album_image, user.avatarURL, null,
						DateUtils.DAY_IN_MILLIS); // TODO:Here should be default
													// image

			main_holder.addView(card_element);

			View spacer = getLayoutInflater().inflate(R.layout.spacer_grey, null);
			main_holder.addView(spacer);
		}
	}

	/**
	 * Turns every song in the current results, not just the tapped one, into the shared
	 * currentCompetitionEntryList, and passes the tapped song's id so the sliding activity can
	 * start on it. Fields absent from the search reply, such as shareURL, are passed as they stand
	 * on the record.
	 */
	public void playVideo(CompetitorsRecord currentSong) {

		UStarApp.currentCompetitionEntryList = new ArrayList<CompetitorListElement>();

		for (int i = 0; i < mSongs.size(); i++) {
			CompetitorsRecord record = mSongs.get(i);
			CompetitorListElement element = new CompetitorListElement(record.song_id, record.artist, record.title,
					record.video_url, record.username, record.votes, record.shareURL, record.isSolo, record.user_id);
			element.mSongComments = record.comments;
			element.mSongLikes = record.likes;
			element.mHasLiked = record.has_liked;
			UStarApp.currentCompetitionEntryList.add(element);
		}

		UStarApp.gNavigationHelper.addParameter("current_song_id", currentSong.song_id);
		UStarApp.gNavigationHelper.addParameter("from", "karatop");

		UStarApp.gNavigationHelper.resetParamArrays();
		UStarApp.gNavigationHelper.addParameter("current_song_id", currentSong.song_id);
		UStarApp.gNavigationHelper.addParameter("from", "karatop");
		UStarApp.gNavigationHelper.setFromActivity(SearchActivity.this);
		UStarApp.gNavigationHelper.setPrevCls(SearchActivity.class);
		UStarApp.gNavigationHelper.startNewActivity(this, MokaCompSlidingActivity.class);
	}

	/**
	 * Opens the sing dialog when the base file is already on disk. Otherwise it checks, in order,
	 * free external storage, then network, and only then asks whether to download, so the first
	 * failing check decides which message the user sees.
	 */
	private void handleDownloadAndSingSOLO(final SingASongRecord selectedItem) {
		String karaokeBaseName = selectedItem.b_file_name;
		selectedItem.isDownloaded = AppUtil.checkBaseExistance(karaokeBaseName);

		if (!selectedItem.isDownloaded) {

			// The available bytes are divided by 1048576 to get whole megabytes before comparing
			// them with the settings minimum. For example, 52428800 bytes gives 50.
			if (MemoryStatus.getAvailableExternalMemorySize() / 1048576L < USSettings.MINIMUM_SPACE_IN_MBYTES) {
				UniversalDialog storageFullDialog = new UniversalDialog(
						this, getString(R.string.STORAGE_SPACE_PROBLEM),
						getString(R.string.INSUFFICIENT_STORAGE_AVAILABLE),
						"Ok", null, false);

			} else if (!Connectivity.hasNet(this)) {
				UniversalDialog noNetDialog = new UniversalDialog(this,
						getString(R.string.NO_CONNECTION),
						getString(R.string.SONG_IS_NOT_DOWNLOADED_YET), "Ok",
						null, false);
			} else {

				UniversalTwoButtonDialog karaoke_download_dialog = new UniversalTwoButtonDialog(
						this, null,
						getString(R.string.karaoke_base_download_question),
						new DialogCallback() {

							@Override
							public void okPress() {

								// mProgressDialog is assigned before the DownloadService is built,
								// so getProgressDialog returns this new dialog from then on.
								mProgressDialog = new ProgressDialog(
										SearchActivity.this);

								// The local zip path joins the bases directory and the file name
								// directly, and the remote URL uses the same name with ".zip"
								// added.
								String mLocalDownloadedZip = USSettings.APP_BASES_DIR
										+ karaokeBaseName + ".zip";

								Log.d(TAG,
										"http://files.demo.example/bases/"
												+ karaokeBaseName + ".zip");
								// The activity is handed to the service together with the selected
								// record, which is how the same record comes back to
								// postProcessDownloadedFile.
								DownloadService batchDownloadService = new DownloadService(
										SearchActivity.this,
										"http://files.demo.example/bases/"
												+ karaokeBaseName + ".zip",
										SearchActivity.this,
										DownloadService.DownloadType.KARAOKE_RECORDER_BASE,
										mLocalDownloadedZip, selectedItem);
							}

							@Override
							public void noPress() {
							}
						});
			}
		} else {
			// The base is already on disk, so the dialog opens with no download and no checks.
			mLibrarySingDialog = new LibrarySingDialog(
					this, selectedItem, mProgressbar);
		}

	}

	/**
	 * Unpacks a finished download into the bases directory, deletes the zip whatever the unzip
	 * result was, and on success processes the unpacked MP3 and offers to open the sing dialog.
	 */
	@Override
	public void postProcessDownloadedFile(
			DownloadService.DownloadType downloadType,
			final String destinationFile, final SingASongRecord selectedItem) {

		Log.i(TAG, "onDownloadFinished");

		AppUtil.sendGAEvent("Download", "successful", selectedItem.artist + " - " + selectedItem.title);

		boolean result = AppUtil.UnZipFile(destinationFile, USSettings.APP_BASES_DIR + "/");

		// Takes the file name between the last "/" and ".zip". For example, ".../bases/abc.zip"
		// gives "abc" and then the MP3 path ".../bases/abc.mp3".
		String mKaraokeBaseName = destinationFile.substring(
				destinationFile.lastIndexOf("/") + 1,
				destinationFile.lastIndexOf(".zip"));
		final String mLocalSongMP3 = USSettings.APP_BASES_DIR + "/"
				+ mKaraokeBaseName + ".mp3";

		File actualZIPFile = new File(destinationFile);
		// The zip is removed before the result is checked, so a failed unzip also leaves no zip
		// behind.
		actualZIPFile.delete();
		if (result) {
			Log.i(TAG, "Successfully unzipped karaoke base zip package");

			// Runs only after a successful unzip, on the MP3 that the zip is expected to contain.
			AppUtil.encryptDecriptMedia(mLocalSongMP3);
			UniversalDialog downloadCompleted = new UniversalDialog(this,
					getString(R.string.INFORMATION),
					getString(R.string.DOWNLOAD_COMPLETED), "Ok",
					new DialogCallback() {

						@Override
						public void okPress() {
							AppUtil.sendGAEvent("Song", "select", selectedItem.artist + " - " + selectedItem.title);
							// The sing dialog opens only when the user confirms the completion
							// message.
							mLibrarySingDialog = new LibrarySingDialog(SearchActivity.this,selectedItem, mProgressbar);
						}

						@Override
						public void noPress() {
						}
					}, false);
		} else {
			UniversalDialog downloadProblem = new UniversalDialog(this,
					getString(R.string.DOWNLOAD_PROBLEM),
					getString(R.string.FILE_DOWNLOAD_FAILED), "Ok", null, false);
		}
	}

	/**
	 * Fetches the details of a duet base by its base_id and builds a fresh record from them. The
	 * list record supplies only duet_id and category, and the cover is read from "coverURL11"
	 * instead of the list's "coverURL916".
	 */
	private void GetCelebDuetbaseInfo(final SingASongRecord _record) {
		mProgressbar.setVisibility(View.VISIBLE);
		CompetitionService service = new CompetitionService();

		service.getCelebDuetInfo(new JsonDataCallback() {

			@Override
			public void processNormalResponse(String sResponse) {
			}

			@Override
			public void processJSONResponse(JSONArray json, String sContent) {
			}

			@Override
			public void processJSONResponse(JSONObject json, String sContent) {
				Log.d(TAG, sContent);
				try {

					JSONObject baseData = json.getJSONObject("data");

					SingASongRecord record = new SingASongRecord();
					record.base_id = AppUtil.getAJSONValue(baseData, "base_id");
					record.artist = AppUtil.getAJSONValue(baseData, "artist");
					record.title = AppUtil.getAJSONValue(baseData, "title");
					record.length = AppUtil.getAJSONValue(baseData, "length");
					record.b_file_name = AppUtil.getAJSONValue(baseData, "b_file_name");
					record.album_img = AppUtil.getAJSONValue(baseData, "coverURL11");
					record.status = AppUtil.getAJSONValue(baseData, "status");
					record.zipURL = AppUtil.getAJSONValue(baseData, "zipURL");
					record.isSolo = false;
					record.duet_id = _record.duet_id;
					record.category = _record.category;

					// The fetched record, not the list record, goes through the download check, so
					// its b_file_name decides which file is looked for and downloaded.
					handleDownloadAndSing(record);

				} catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}

			}
		}, _record.base_id);
	}

	@Override
	public ProgressDialog getProgressDialog() {
		return mProgressDialog;
	}

	/**
	 * Same flow as handleDownloadAndSingSOLO, used for the duet record built by
	 * GetCelebDuetbaseInfo.
	 */
	private void handleDownloadAndSing(final SingASongRecord selectedItem) {
		String karaokeBaseName = selectedItem.b_file_name;
		selectedItem.isDownloaded = AppUtil.checkBaseExistance(karaokeBaseName);

		if (!selectedItem.isDownloaded) {

			if (MemoryStatus.getAvailableExternalMemorySize() / 1048576L < USSettings.MINIMUM_SPACE_IN_MBYTES) {
				UniversalDialog storageFullDialog = new UniversalDialog(
						this, getString(R.string.STORAGE_SPACE_PROBLEM),
						getString(R.string.INSUFFICIENT_STORAGE_AVAILABLE),
						"Ok", null, false);

			} else if (!Connectivity.hasNet(this)) {
				UniversalDialog noNetDialog = new UniversalDialog(this,
						getString(R.string.NO_CONNECTION),
						getString(R.string.SONG_IS_NOT_DOWNLOADED_YET), "Ok",
						null, false);
			} else {

				UniversalTwoButtonDialog karaoke_download_dialog = new UniversalTwoButtonDialog(
						this, null,
						getString(R.string.karaoke_base_download_question),
						new DialogCallback() {

							@Override
							public void okPress() {

								mProgressDialog = new ProgressDialog(
										SearchActivity.this);

								String mLocalDownloadedZip = USSettings.APP_BASES_DIR
										+ karaokeBaseName + ".zip";

								Log.d(TAG,
										"http://files.demo.example/bases/"
												+ karaokeBaseName + ".zip");
								DownloadService batchDownloadService = new DownloadService(
										SearchActivity.this,
										"http://files.demo.example/bases/"
												+ karaokeBaseName + ".zip",
										SearchActivity.this,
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
					this, selectedItem,mProgressbar);
		}

	}

	/**
	 * Handles only the camera-and-audio request code. Every other code is ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case USSettings.RS_CAMERA_AUDIO_RECORD_PERMISSION: {

			// The map starts with both storage entries marked granted and with the current state
			// of camera and audio. Any permission in the reply then overwrites its entry, so a
			// permission that was not asked about counts by its earlier state.
			Map<String, Integer> perms = new HashMap<String, Integer>();
			perms.put(Manifest.permission.READ_EXTERNAL_STORAGE,
					PackageManager.PERMISSION_GRANTED);
			perms.put("android.permission.STORAGE",
					PackageManager.PERMISSION_GRANTED);
			// Only the missing permissions are asked for; the others keep their current state
			perms.put(Manifest.permission.CAMERA,
					ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA));
			perms.put(Manifest.permission.RECORD_AUDIO,
					ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO));
			// Fill with results
			for (int i = 0; i < permissions.length; i++)
				perms.put(permissions[i], grantResults[i]);
			// All four entries must be granted. One denial, for example RECORD_AUDIO, shows the
			// denied toast and skips initAudio.
			if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& perms.get("android.permission.STORAGE") == PackageManager.PERMISSION_GRANTED
					&& perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
					&& perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
				// All Permissions Granted
				System.out.println("Permissions are GRANTED!!!!");
				
				// Expects mLibrarySingDialog to have been assigned by one of the paths that open a
				// sing dialog, since the permission request is answered to that dialog.
				mLibrarySingDialog.initAudio();
			} else {
				// Permission Denied
				Toast.makeText(this,getString(R.string.PERMISSION_DENIED),Toast.LENGTH_SHORT).show();
			}
			break;
		}

		default:
			break;
		}
	}
	/**
	 * Wires the bottom menu. Clicks are set on each icon's parent layout, so the whole tab area
	 * responds, not just the image.
	 */
	private void InitMenuButtons()
	{
		ImageView karatop = (ImageView)findViewById(R.id.moka_menu_karatop);
		ImageView library = (ImageView)findViewById(R.id.moka_menu_library);
		ImageView voting = (ImageView)findViewById(R.id.moka_menu_voting);
		ImageView profile = (ImageView)findViewById(R.id.moka_menu_profile);
		 LinearLayout nLL = (LinearLayout)karatop.getParent();
		nLL.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View view)
			{
				// The first three tabs start their activity directly and finish this one, so back
				// does not return to the search.
				Intent intent = new Intent(getApplicationContext(), ToplistActivity.class);
				startActivity(intent);
				finish();
			}
    	});
		 LinearLayout sLL = (LinearLayout)library.getParent();
		sLL.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(getApplicationContext(), SingActivity.class);
				startActivity(intent);
				finish();
			}
    	});
		 LinearLayout bookLL = (LinearLayout)voting.getParent();
		bookLL.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(getApplicationContext(), VotingActivity.class);
				startActivity(intent);
				finish();
			}
    	});
		 LinearLayout pLL = (LinearLayout)profile.getParent();
		pLL.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View view)
			{
				// The profile tab goes through the navigation helper with the signed-in user's id
				// and own_profile true. Unlike the other tabs, it does not finish this activity.
				UStarApp.gNavigationHelper.resetParamArrays();
				UStarApp.gNavigationHelper.addParameter("user_id", UStarApp.gMokaUser.userid);
				UStarApp.gNavigationHelper.addParameter("own_profile", true);
				UStarApp.gNavigationHelper.setFromActivity(SearchActivity.this);
				UStarApp.gNavigationHelper.setPrevCls(SearchActivity.class);
				UStarApp.gNavigationHelper.startNewActivity(SearchActivity.this, MokaProfileActivity.class);
			}
    	});
	}
}
