/*
 * Lists karaoke backing tracks fetched from a competition service in a grid, and takes the user
 * from a tap to singing. SetPage must be called before the view is created: page 0 loads solo
 * bases, 1 duet bases and 2 partial duets, and any other page leaves the grid empty. Each fetch
 * callback parses the response's "data" array into mAllowedSongList and sets a new adapter on the
 * grid. A tap on pages 0 or 1 runs handleDownloadAndSing, which opens the sing dialog at once when
 * the base is stored locally; otherwise it checks storage and network, asks before downloading,
 * and hands the zip to DownloadService. DownloadService then calls back into getProgressDialog and
 * postProcessDownloadedFile, which unpack the base, flag the record as downloaded and offer to
 * start singing.
 */
package com.zenrotro.app;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.MokaSingASongActivity;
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
import com.zenrotro.ui.SingASongRecordAdapter;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.MemoryStatus;
import com.zenrotro.util.USSettings;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasesFragment extends Fragment implements DownloadCallback {
	private final String TAG = "US " + BasesFragment.class.getName();
	private View mSingasongFragmentView;
	public GridView mSingASongList;
	/**
	 * Set by SetPage; it defaults to 0, so a fragment never given a page shows solo bases.
	 */
	private int mPageNumber;
	/**
	 * Replaced by each fetch callback and read by postProcessDownloadedFile to flag finished
	 * downloads; null until a response's "data" array is read.
	 */
	private ArrayList<SingASongRecord> mAllowedSongList;
	/**
	 * Created only when the user agrees to a download, and handed to DownloadService through
	 * getProgressDialog.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Locks the host activity to portrait each time the view is built.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View rootView = inflater.inflate(R.layout.activity_moka_sing_competition, container,
				false);

		mSingasongFragmentView = rootView;

		mSingASongList = ((GridView) mSingasongFragmentView.findViewById(R.id.sing_a_song_gridview));
		
		// Only values 0, 1 and 2 start a fetch, and the grid fills later, when the service's
		// callback runs.
		if(mPageNumber == 0)
		{
			GetNormalSongBases();
			
		}
		else if(mPageNumber == 1)
		{
			GetDuetSongBases();
			
		}
		else if(mPageNumber == 2)
		{
			GetPartialDuets();
			
		}

		if (mPageNumber < 2)	// items are selectable only on the first two pages
		{
			mSingASongList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Log.d(TAG, "Sing a song item selected");
					// The cast relies on the adapter holding SingASongRecord items, which is what
					// every fetch callback builds.
					handleDownloadAndSing((SingASongRecord) parent.getItemAtPosition(position));
				}
			});
		}

		return rootView;
	}

	private void GetNormalSongBases() {
		CompetitionService cService = new CompetitionService();
		cService.getSongBases(new JsonDataCallback() {

			@Override
			public void processNormalResponse(String response) {
				
			}

			@Override
			public void processJSONResponse(JSONObject receivedInfo, String sourceTag) {
				Log.d(TAG, sourceTag);
				JSONArray ja;
				try {
					ja = receivedInfo.getJSONArray("data");
					// A fresh list per response, so a reload replaces the entries rather than
					// appending. If "data" is missing, the exception skips this line and the
					// previous list, or null, reaches the adapter below.
					mAllowedSongList = new ArrayList<SingASongRecord>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject baseData = (JSONObject) ja.get(i);
						SingASongRecord sa = new SingASongRecord();
						sa.artist = AppUtil.getAJSONValue(baseData, "artist");
						sa.title = AppUtil.getAJSONValue(baseData, "title");
						sa.b_file_name = AppUtil.getAJSONValue(baseData, "b_file_name");
						sa.length = AppUtil.getAJSONValue(baseData, "length");
						sa.fix_cut = AppUtil.getAJSONValue(baseData, "fix_cut");
						sa.baseType = AppUtil.getAJSONValue(baseData, "type");
						sa.album = AppUtil.getAJSONValue(baseData, "album");
						sa.cb_id = AppUtil.getAJSONValue(baseData, "base_id");
						sa.album_img = AppUtil.getAJSONValue(baseData, "coverURL916");
						// Solo bases are tagged isSolo true and type 1, while both duet loaders
						// use false and 3.
						sa.isSolo = true;
						sa.type = 1;
						Log.d(TAG, sa.album_img);
						mAllowedSongList.add(sa);

					}

				} catch (Exception e) {
					// Parsing errors are only reported. Records parsed before the failing element
					// stay in the list and are still shown.
					AppUtil.universalException(e, TAG);

				}
				// The adapter's context is the activity's static instance, not getActivity().
				SingASongRecordAdapter adapter = new SingASongRecordAdapter(MokaSingASongActivity.mSingASongActivity,
						R.layout.sing_a_song_list_row, mAllowedSongList);
				mSingASongList.setAdapter(adapter);

			}

			@Override
			public void processJSONResponse(JSONArray receivedInfo, String sourceTag) {

			}
		}, null, "0");
	}

	private void GetDuetSongBases() {
		CompetitionService cService = new CompetitionService();
		cService.getDuetBases(new JsonDataCallback() {

			@Override
			public void processNormalResponse(String response) {
				
			}

			@Override
			public void processJSONResponse(JSONObject receivedInfo, String sourceTag) {
				Log.d(TAG, sourceTag);
				JSONArray ja;
				try {
					ja = receivedInfo.getJSONArray("data");
					mAllowedSongList = new ArrayList<SingASongRecord>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject baseData = (JSONObject) ja.get(i);
						SingASongRecord sa = new SingASongRecord();
						sa.artist = AppUtil.getAJSONValue(baseData, "artist");
						sa.title = AppUtil.getAJSONValue(baseData, "title");
						sa.b_file_name = AppUtil.getAJSONValue(baseData, "b_file_name");
						sa.length = AppUtil.getAJSONValue(baseData, "length");
						sa.fix_cut = AppUtil.getAJSONValue(baseData, "fix_cut");
						sa.baseType = AppUtil.getAJSONValue(baseData, "type");
						sa.album = AppUtil.getAJSONValue(baseData, "album");
						sa.cb_id = AppUtil.getAJSONValue(baseData, "base_id");
						sa.album_img = AppUtil.getAJSONValue(baseData, "coverURL916");
						// Same parsing as for solo bases, except the records are marked as duets.
						sa.isSolo = false;
						sa.type = 3;
						Log.d(TAG, sa.album_img);

						mAllowedSongList.add(sa);

					}

				} catch (Exception e) {
					AppUtil.universalException(e, TAG);

				}
				SingASongRecordAdapter adapter = new SingASongRecordAdapter(MokaSingASongActivity.mSingASongActivity,
						R.layout.sing_a_song_list_row, mAllowedSongList);
				mSingASongList.setAdapter(adapter);

			}

			@Override
			public void processJSONResponse(JSONArray response, String output) {

			}
		}, null);
	}

	private void GetPartialDuets() {
		CompetitionService cService = new CompetitionService();
		cService.getCelebDuetBases(new JsonDataCallback() {

			@Override
			public void processNormalResponse(String response) {
				
			}

			@Override
			public void processJSONResponse(JSONObject receivedInfo, String sourceTag) {
				Log.d(TAG, sourceTag);
				JSONArray ja;
				try {
					ja = receivedInfo.getJSONArray("data");
					mAllowedSongList = new ArrayList<SingASongRecord>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject baseData = (JSONObject) ja.get(i);
						SingASongRecord sa = new SingASongRecord();
						sa.artist = AppUtil.getAJSONValue(baseData, "artist");
						sa.title = AppUtil.getAJSONValue(baseData, "title");
						sa.b_file_name = AppUtil.getAJSONValue(baseData, "b_file_name");
						sa.length = AppUtil.getAJSONValue(baseData, "length");
						sa.fix_cut = AppUtil.getAJSONValue(baseData, "fix_cut");
						sa.baseType = AppUtil.getAJSONValue(baseData, "type");
						sa.cb_id = AppUtil.getAJSONValue(baseData, "base_id");
						// Partial duets take their cover from "imageURL" instead of "coverURL916".
						// They also carry a video URL and an id, but no album.
						sa.album_img = AppUtil.getAJSONValue(baseData, "imageURL");
						sa.videoURL = AppUtil.getAJSONValue(baseData, "videoURL");
						sa.id = AppUtil.getAJSONValue(baseData, "id");
						sa.isSolo = false;
						sa.type = 3;

						mAllowedSongList.add(sa);

					}

				} catch (Exception e) {
					AppUtil.universalException(e, TAG);

				}
				SingASongRecordAdapter adapter = new SingASongRecordAdapter(MokaSingASongActivity.mSingASongActivity,
						R.layout.sing_a_song_list_row, mAllowedSongList);
				mSingASongList.setAdapter(adapter);

			}

			@Override
			public void processJSONResponse(JSONArray response, String output) {
				
			}
		}, 0);
	}

	private void CreateList() {
		LayoutInflater mInflater = LayoutInflater.from(MokaSingASongActivity.mSingASongActivity);

		for (int i = 0; i < mAllowedSongList.size(); i++) {
			SingASongRecord song = mAllowedSongList.get(i);
			CreateDataRow(mInflater, song);

		}

	}

	private void CreateDataRow(LayoutInflater inflater, SingASongRecord song) {

		View songs_row = inflater.inflate(R.layout.sing_a_song_list_row, null);

		ImageView albumImg = (ImageView) songs_row.findViewById(R.id.sing_row_artist_img);
		TextView txtSongName = (TextView) songs_row.findViewById(R.id.sing_row_songname);
		TextView txtSongArtist = (TextView) songs_row.findViewById(R.id.sing_row_artist);
		UrlImageViewHelper.setUrlDrawable(albumImg, song.album_img, null, UrlImageViewHelper.CACHE_DURATION_ONE_DAY);
		txtSongName.setText(song.title);
		txtSongArtist.setText(song.artist);
		mSingASongList.addView(songs_row);

	}

	public void handleDownloadAndSing(final SingASongRecord selectedItem) {
		final String karaokeBaseName = selectedItem.b_file_name;

		// A base already present locally skips every check and opens the sing dialog straight away
		// in the else branch below.
		if (AppUtil.checkBaseExistance(karaokeBaseName) == false) {
			// Free space in bytes divided by 1048576 gives mebibytes; for example, 524288000 bytes
			// gives 500.0, which is then compared with the configured minimum.
			double sdAvailSize = MemoryStatus.getAvailableExternalMemorySize() / 1048576d;
			// The space check runs before the connectivity check, so when both fail only the
			// storage dialog appears.
			if (sdAvailSize < USSettings.MINIMUM_SPACE_IN_MBYTES) {
				AppUtil.sendGAEvent("Sing your song", "Problem", "Storage space problem");
				new UniversalDialog(getActivity(), getString(R.string.STORAGE_SPACE_PROBLEM),
						getString(R.string.INSUFFICIENT_STORAGE_AVAILABLE), "Ok", null, false);
			} else if (!Connectivity.hasNet(getActivity())) {
				AppUtil.sendGAEvent("Sing your song", "Problem", "No internet connection");
				new UniversalDialog(getActivity(), getString(R.string.NO_CONNECTION),
						getString(R.string.SONG_IS_NOT_DOWNLOADED_YET), "Ok", null, false);
			} else {
				new UniversalTwoButtonDialog(getActivity(), null, getString(R.string.karaoke_base_download_question),
						new DialogCallback() {
							public void okPress() {
								// Created before DownloadService starts, so getProgressDialog
								// returns it while the download runs.
								mProgressDialog = new ProgressDialog(getActivity());
								// The local zip path is the bases directory plus the base name
								// plus ".zip", and postProcessDownloadedFile later recovers the
								// name from this path.
								String mLocalDownloadedZip = USSettings.APP_BASES_DIR + karaokeBaseName
										+ ".zip";
								Log.d(TAG, "http://files.karaoke.example/bases/" + karaokeBaseName + ".zip");
								// The fragment is passed as the DownloadCallback, and selectedItem
								// travels with the download so the completion handler can name the
								// song and open it.
								new DownloadService(getActivity(), "http://files.karaoke.example/bases/" + karaokeBaseName + ".zip",
										BasesFragment.this,  DownloadService.DownloadType.KARAOKE_RECORDER_BASE,
										mLocalDownloadedZip, selectedItem);
							}

							public void noPress() {
							}
						});
			}
		} else {
			// The sing dialog is stored on the activity's static instance, replacing any earlier
			// one.
			MokaSingASongActivity.mSingASongActivity.mLetsSingDialog = new MokaLetsSingDialog(
					MokaSingASongActivity.mSingASongActivity, selectedItem);
			MokaSingASongActivity.mSingASongActivity.mLetsSingDialog.ShowWindow();
		}
	}

	/**
	 * Must be called before onCreateView, which reads the page once to choose what to load and
	 * whether taps respond.
	 */
	public void SetPage(int pagenumber) {
		mPageNumber = pagenumber;
	}
	
	@Override
	public ProgressDialog getProgressDialog() {
		return mProgressDialog;
	}
	@Override
	public void postProcessDownloadedFile(DownloadService.DownloadType downloadType, final String destinationFile, final SingASongRecord selectedItem) {
		Log.i(TAG, "onDownloadFinished");
		AppUtil.sendGAEvent("Download", "successful", selectedItem.artist + " - " + selectedItem.title);

		// unzip files from zip package
		boolean result = AppUtil.UnZipFile(destinationFile, USSettings.APP_BASES_DIR + "/");
		// Takes the text between the last slash and the last ".zip", so "/bases/song1.zip" gives
		// "song1". A path without ".zip" makes lastIndexOf return -1, and substring then throws.
		String mKaraokeBaseName = destinationFile.substring(destinationFile.lastIndexOf("/") + 1,
				destinationFile.lastIndexOf(".zip"));
		String mLocalSongMP3 = USSettings.APP_BASES_DIR + "/" + mKaraokeBaseName + ".mp3";
		// The zip is deleted whether or not unzipping succeeded, so after a failure the base has
		// to be fetched again.
		File actualZIPFile = new File(destinationFile);
		actualZIPFile.delete();

		if (result) {
			Log.i(TAG, "Successfully unzipped karaoke base zip package");
			// Encrypt downloaded file
			AppUtil.encryptDecriptMedia(mLocalSongMP3);

			// Update list to reflect song base that was just downloaded
			for (int i = 0; i < mAllowedSongList.size(); i++) {
				SingASongRecord element = mAllowedSongList.get(i);
				// Matching ignores case, and every record with that base name is flagged, not only
				// the selected one.
				if (element.b_file_name.equalsIgnoreCase(mKaraokeBaseName)) {
					element.isDownloaded = true;
				}
			}

			// The sing dialog for the downloaded song opens only after the user presses Ok.
			new UniversalDialog(getActivity(), getString(R.string.INFORMATION), getString(R.string.DOWNLOAD_COMPLETED),
					"Ok", new DialogCallback() {
						public void okPress() {
							AppUtil.sendGAEvent("Song", "select", selectedItem.artist + " - "
									+ selectedItem.title);
							MokaSingASongActivity.mSingASongActivity.mLetsSingDialog = new MokaLetsSingDialog(
									MokaSingASongActivity.mSingASongActivity, selectedItem);
							MokaSingASongActivity.mSingASongActivity.mLetsSingDialog.ShowWindow();
						}

						public void noPress() {
						}
					}, false);
		} else {
			new UniversalDialog(getActivity(), getString(R.string.DOWNLOAD_PROBLEM),
					getString(R.string.FILE_DOWNLOAD_FAILED), "Ok", null, false);
		}
	}

}
