/*
 * Builds one player page for a competition entry taken by index from the shared
 * UStarApp.currentCompetitionEntryList. It drives the controls of a MediaPlayer that belongs to
 * MokaCompSlidingActivity, reached through that class's static mMokaSlidePlayerActivity. When a
 * page becomes the visible one, StartEntry asks the activity to prepare the clip. Public methods
 * such as SetProgressEndTime, HideProgressBar and StartSeekbarHandler let the player's owner
 * update this page's controls, and a Handler chain then moves the seekbar four times a second.
 * Likes and votes go through StartRequest, which lets one request run at a time and writes
 * accepted counts back into the shared entry, while singer details arrive asynchronously from
 * UserService.
 */
package com.zenrotro.activity;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.app.KarakoCommentDialog;
import com.zenrotro.app.PlayerCompProfileDialog;
import com.zenrotro.app.PlayerProfileDialog;
import com.zenrotro.app.SingerIsNotPremiumDialog;
import com.zenrotro.app.UStarApp;
import com.zenrotro.data.CompetitorListElement;
import com.zenrotro.dialogs.DialogCallback;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.dialogs.UniversalTwoButtonDialog;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.services.UserService;
import com.zenrotro.tv.R;
import com.zenrotro.ui.CompetitorsRecord;
import com.zenrotro.user.USUser;
import com.zenrotro.util.AppUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of MokaCompSlidingActivity: the entry UStarApp.currentCompetitionEntryList holds at
 * this fragment's index, played through the activity's MediaPlayer while the page is selected.
 * Entries opened from the voting screen are voted for; all others are liked.
 */
public class MokaCompPlayerFragment extends Fragment {
	protected final String TAG = "US " + MokaCompPlayerFragment.class.getName();

	/**
	 * Hidden when the entry carries no comment count.
	 */
	public TextView mSongcomments;

	/**
	 * Position in UStarApp.currentCompetitionEntryList; it must be a valid index when onCreateView
	 * runs.
	 */
	private int mFragmentIndex;
	/**
	 * The list's own element, not a copy, so the isViewed flag, counts and liked or voted flags
	 * set here are seen wherever that list is read.
	 */
	private CompetitorListElement mEntry;

	private TextureView mTextureView;
	private ProgressBar mProgressBar;
	private SeekBar mSeekBar;
	private TextView mCurrentTime;
	private TextView mEndTime;
	private ImageView mPlayPauseBtn;
	private TextView mSongLikes;
	private TextView mSongVotes;
	private ImageView mHeartIcon;
	private LinearLayout mLikeBtn;
	private LinearLayout mVoteBtn;

	/**
	 * Both stay null until LoadSingerInfo's reply arrives; a profile opened earlier gets nulls.
	 */
	private String mSingerAvatar;
	private String mSingerAbout;

	/**
	 * Created with the fragment, on the thread that builds it, and runs posRunnable on that
	 * thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * True while the user drags the seekbar; posRunnable then stops reposting so the thumb is not
	 * pulled back.
	 */
	private boolean isSeekbarMoving = false;
	/**
	 * One like or vote request at a time.
	 */
	private boolean mRequestInProgress = false;

	/**
	 * The framework needs a public no-argument constructor to recreate fragments.
	 */
	public MokaCompPlayerFragment() {
	}

	/**
	 * Must be called before the view is created: the index picks the entry shown.
	 */
	public void SetFragmentIndex(int index) {
		mFragmentIndex = index;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read once per view; an index outside the list throws IndexOutOfBoundsException.
		mEntry = UStarApp.currentCompetitionEntryList.get(mFragmentIndex);

		View view = inflater.inflate(R.layout.fragment_moka_comp_player, container, false);

		TextView title = (TextView) view.findViewById(R.id.player_song_title);
		TextView artist = (TextView) view.findViewById(R.id.player_song_artist);
		TextView username = (TextView) view.findViewById(R.id.player_username);
		TextView initials = (TextView) view.findViewById(R.id.player_user_initials);
		mSongLikes = (TextView) view.findViewById(R.id.player_likes);
		mSongVotes = (TextView) view.findViewById(R.id.player_votes);
		mSongcomments = (TextView) view.findViewById(R.id.player_comments);
		mHeartIcon = (ImageView) view.findViewById(R.id.player_heart_icon);
		mLikeBtn = (LinearLayout) view.findViewById(R.id.player_like_btn);
		mVoteBtn = (LinearLayout) view.findViewById(R.id.player_vote_btn);
		LinearLayout commentsBtn = (LinearLayout) view.findViewById(R.id.player_comments_btn);
		FrameLayout userFrame = (FrameLayout) view.findViewById(R.id.player_user_frame);

		mTextureView = (TextureView) view.findViewById(R.id.player_texture_view);
		mProgressBar = (ProgressBar) view.findViewById(R.id.player_progressbar);
		mSeekBar = (SeekBar) view.findViewById(R.id.player_seekbar);
		mCurrentTime = (TextView) view.findViewById(R.id.player_current_time);
		mEndTime = (TextView) view.findViewById(R.id.player_end_time);
		mPlayPauseBtn = (ImageView) view.findViewById(R.id.player_play_pause);

		title.setText(mEntry.mTitle);
		artist.setText(mEntry.mArtist);
		username.setText("@" + mEntry.mUsername);
		// The initials stay until LoadSingerInfo finds an avatar.
		initials.setText(AppUtil.bindCharactersFromUsername(mEntry.mUsername));
		// Performances and duets hand on the likes as the entry's votes, and no comment count.
		mSongLikes.setText(mEntry.mSongLikes != null ? mEntry.mSongLikes : mEntry.mVotes);
		mSongVotes.setText(mEntry.mVotes);
		mSongcomments.setText(mEntry.mSongComments);
		// setText(null) above leaves the text empty, so the view is hidden as well.
		if (mEntry.mSongComments == null) {
			mSongcomments.setVisibility(View.GONE);
		}

		// The static flag of the sliding activity picks the mode for every page: voting hides
		// Like, otherwise Like is shown. A vote or like already made gets no listener, so taps on
		// it do nothing.
		if (MokaCompSlidingActivity.mFromVoting) {
			mLikeBtn.setVisibility(View.GONE);
			if (!mEntry.mHasVoted) {
				mVoteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Vote();
					}
				});
			}
		} else {
			if (mEntry.mHasLiked) {
				// Same icon that Like() sets on success; no listener is attached.
				mHeartIcon.setImageResource(R.drawable.path36k);
			} else {
				mLikeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Like();
					}
				});
			}
		}

		commentsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.sendGAEvent("Comment button", "press", "Player screen");
				// The dialog gets a snapshot of the entry as it is at the time of the tap.
				new KarakoCommentDialog(MokaCompSlidingActivity.mMokaSlidePlayerActivity, BuildRecord()).ShowWindow();
			}
		});

		View.OnClickListener singerListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.sendGAEvent("Singer button", "press", "Player screen");
				OpenSingerProfile();
			}
		};
		userFrame.setOnClickListener(singerListener);
		username.setOnClickListener(singerListener);

		mPlayPauseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayPause();
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the polling chain so it does not overwrite the thumb during the drag.
				StopHandler();
				isSeekbarMoving = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				MokaCompSlidingActivity activity = MokaCompSlidingActivity.mMokaSlidePlayerActivity;
				isSeekbarMoving = false;
				// Seeks only on a prepared player and within 0 to the duration in ms, then
				// restarts polling with UpdatePosition; with no prepared player the chain stays
				// stopped.
				if (activity.mPlayerIsPrepared) {
					int seekPos = seekBar.getProgress();
					if (seekPos >= 0 && seekPos <= activity.mMediaPlayer.getDuration()) {
						activity.mMediaPlayer.seekTo(seekPos);
					}
					UpdatePosition();
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags update the label here; UpdatePosition sets the label itself for its
				// own progress changes.
				if (fromUser) {
					mCurrentTime.setText(FormatTime(progress));
				}
			}
		});

		mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// The clip was prepared before this page had a surface to show it on: prepare it
				// again, going on from the same position.
				MokaCompSlidingActivity activity = MokaCompSlidingActivity.mMokaSlidePlayerActivity;
				// Acts only on the visible page, and only when the clip is prepared but not
				// playing.
				if (getUserVisibleHint() && activity.mPlayerIsPrepared && !activity.mMediaPlayer.isPlaying()) {
					activity.prepareMediaPlayer(mEntry.mVideo_url, true);
				}
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// True lets the TextureView release the SurfaceTexture itself.
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		});

		// A fresh request is made each time the view is created.
		LoadSingerInfo();

		// A page made visible before its view existed was skipped by setUserVisibleHint, so it
		// starts here.
		if (getUserVisibleHint()) {
			StartEntry();
		}

		return view;
	}

	/**
	 * The pager marks its selected page visible: that page starts its clip, the page left stops
	 * following the player.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// No view yet, or already destroyed: onCreateView starts the visible page itself.
		if (mTextureView == null) {
			return;
		}
		if (isVisibleToUser) {
			StartEntry();
		} else {
			// Only this page's controls and polling are reset; the shared player is not touched
			// here.
			ResetSeekbar();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The chain touches this page's views, so it must end with them; a null mTextureView then
		// tells setUserVisibleHint there is no view.
		StopHandler();
		mTextureView = null;
	}

	/**
	 * Prepares this page's clip; the activity starts it on this page's surface once prepared. The
	 * first play of an entry is counted as a view.
	 */
	private void StartEntry() {
		// The spinner stays until HideProgressBar is called.
		mProgressBar.setVisibility(View.VISIBLE);
		MokaCompSlidingActivity activity = MokaCompSlidingActivity.mMokaSlidePlayerActivity;
		activity.prepareMediaPlayer(mEntry.mVideo_url, false);
		// The flag sits on the shared entry, so the play is counted once per entry object, not
		// once per page or per replay.
		if (!mEntry.isViewed) {
			activity.mCompetitionService.increasePlayStat(mEntry.mSongID, mEntry.mIsSolo);
			mEntry.isViewed = true;
		}
	}

	/**
	 * The view the activity draws the clip on, or null before this page has its view.
	 */
	public TextureView getSurfaceTexture() {
		return mTextureView;
	}

	public void StartSeekbarHandler() {
		// Shows the pause icon and starts the polling chain from the current position.
		mPlayPauseBtn.setImageResource(R.drawable.btn_pause_sing);
		UpdatePosition();
	}

	public void HideProgressBar() {
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	public void SetProgressEndTime(int duration) {
		// The max is in ms, the unit of getCurrentPosition, so progress and position share one
		// scale.
		mSeekBar.setMax(duration);
		mEndTime.setText(FormatTime(duration));
	}

	public void ResetSeekbar() {
		StopHandler();
		mSeekBar.setProgress(0);
		mCurrentTime.setText(FormatTime(0));
		mPlayPauseBtn.setImageResource(R.drawable.btn_play_sing);
	}

	public void StopHandler() {
		handler.removeCallbacks(posRunnable);
	}

	public void StopVideoPlayer() {
		StopHandler();
		MokaCompSlidingActivity activity = MokaCompSlidingActivity.mMokaSlidePlayerActivity;
		// A stopped MediaPlayer must be prepared again before it can start, so the flag is cleared
		// with it.
		if (activity.mPlayerIsPrepared) {
			activity.mMediaPlayer.stop();
			activity.mPlayerIsPrepared = false;
		}
	}

	/**
	 * After this the activity has no player; prepareMediaPlayer then does nothing.
	 */
	public void ReleaseVideoPlayer() {
		MokaCompSlidingActivity activity = MokaCompSlidingActivity.mMokaSlidePlayerActivity;
		activity.mMediaPlayer.release();
		activity.mMediaPlayer = null;
		activity.mPlayerIsPrepared = false;
	}

	/**
	 * Moves the seekbar to the player's position every 250 ms; one chain at a time.
	 */
	private void UpdatePosition() {
		// Dropping any pending run first keeps a single chain however often this is called.
		handler.removeCallbacks(posRunnable);
		int position = MokaCompSlidingActivity.mMokaSlidePlayerActivity.mMediaPlayer.getCurrentPosition();
		mSeekBar.setProgress(position);
		mCurrentTime.setText(FormatTime(position));
		// 250 ms gives four updates a second.
		handler.postDelayed(posRunnable, 250);
	}

	private final Runnable posRunnable = new Runnable() {
		@Override
		public void run() {
			// While dragging, the chain ends here without reposting; onStopTrackingTouch restarts
			// it.
			if (!isSeekbarMoving) {
				UpdatePosition();
			}
		}
	};

	private void PlayPause() {
		MokaCompSlidingActivity activity = MokaCompSlidingActivity.mMokaSlidePlayerActivity;
		MediaPlayer player = activity.mMediaPlayer;
		// Three cases: a playing clip pauses; a prepared, paused clip resumes with its end time
		// refreshed; an unprepared player gets the clip prepared again through StartEntry.
		if (player.isPlaying()) {
			AppUtil.sendGAEvent("Pause button", "press", "Player screen");
			player.pause();
			StopHandler();
			mPlayPauseBtn.setImageResource(R.drawable.btn_play_sing);
		} else if (activity.mPlayerIsPrepared) {
			AppUtil.sendGAEvent("Play button", "press", "Player screen");
			player.start();
			SetProgressEndTime(player.getDuration());
			StartSeekbarHandler();
		} else {
			StartEntry();
		}
	}

	/**
	 * "m:ss" of a time in milliseconds, e.g. 75000 gives "1:15".
	 */
	private String FormatTime(int ms) {
		// Integer division drops the remainder, so 75999 gives 75 s and "1:15"; minutes are not
		// capped, so 3600000 gives "60:00".
		int seconds = ms / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * The comment dialog reads the song id and type from a CompetitorsRecord.
	 */
	private CompetitorsRecord BuildRecord() {
		// A copy of the entry's fields at this moment; later likes or votes do not reach it.
		CompetitorsRecord record = new CompetitorsRecord();
		record.song_id = mEntry.mSongID;
		record.isSolo = mEntry.mIsSolo;
		record.user_id = mEntry.mUserID;
		record.username = mEntry.mUsername;
		record.title = mEntry.mTitle;
		record.artist = mEntry.mArtist;
		record.video_url = mEntry.mVideo_url;
		record.shareURL = mEntry.mShareURL;
		record.votes = mEntry.mVotes;
		record.likes = mEntry.mSongLikes;
		record.comments = mEntry.mSongComments;
		record.has_liked = mEntry.mHasLiked;
		record.has_voted = mEntry.mHasVoted;
		return record;
	}

	/**
	 * The singer's avatar, or the initials when there is none; the about text is kept for the
	 * profile popup.
	 */
	private void LoadSingerInfo() {
		UserService service = new UserService();
		service.getUserInformation(new JsonDataCallback() {
			@Override
			public void processJSONResponse(JSONArray json, String result) {
			}

			@Override
			public void processJSONResponse(JSONObject json, String result) {
				Log.d(TAG, result);
				try {
					// org.json throws JSONException when "data" is missing; the catch passes it to
					// AppUtil.universalException, and avatar and about stay null.
					JSONObject data = json.getJSONObject("data");
					mSingerAvatar = AppUtil.getAJSONValue(data, "avatarURL");
					mSingerAbout = AppUtil.getAJSONValue(data, "about");

					// The page's view may be gone by the time the reply comes; then only the
					// fields are kept.
					View view = getView();
					if (mSingerAvatar != null && view != null) {
						ImageView avatar = (ImageView) view.findViewById(R.id.player_user_avatar);
						TextView initials = (TextView) view.findViewById(R.id.player_user_initials);
						FrameLayout userFrame = (FrameLayout) view.findViewById(R.id.player_user_frame);

						UrlImageViewHelper.setUrlDrawable(avatar, mSingerAvatar, null, UrlImageViewHelper.CACHE_DURATION_ONE_DAY);
						initials.setVisibility(View.INVISIBLE);
						avatar.setVisibility(View.VISIBLE);
						// The frame's background is cleared so only the avatar shows.
						userFrame.setBackground(null);
					}
				} catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}
			}

			@Override
			public void processNormalResponse(String result) {
			}
		}, mEntry.mUserID);
	}

	/**
	 * Fetches the singer's counts and opens the profile popup: the competition one for entries
	 * from the voting screen, otherwise the one that stops this player before leaving.
	 */
	private void OpenSingerProfile() {
		UserService service = new UserService();
		service.getUserStat(new JsonDataCallback() {
			@Override
			public void processJSONResponse(JSONArray json, String result) {
			}

			@Override
			public void processJSONResponse(JSONObject json, String result) {
				Log.d(TAG, result);
				try {
					// Without a "data" object the JSONException is caught and no popup opens.
					JSONObject data = json.getJSONObject("data");

					USUser singer = new USUser();
					singer.userid = mEntry.mUserID;
					singer.username = mEntry.mUsername;
					singer.avatarURL = mSingerAvatar;
					singer.about = mSingerAbout;
					// A missing count becomes "null", which the popups show as 0.
					singer.songs = String.valueOf(AppUtil.getAJSONValue(data, "uploads"));
					singer.votes = String.valueOf(AppUtil.getAJSONValue(data, "likes"));
					singer.favs = String.valueOf(AppUtil.getAJSONValue(data, "fans"));

					if (MokaCompSlidingActivity.mFromVoting) {
						new PlayerCompProfileDialog(MokaCompSlidingActivity.mMokaSlidePlayerActivity, singer).ShowWindow();
					} else {
						new PlayerProfileDialog(MokaCompSlidingActivity.mMokaSlidePlayerActivity, singer).ShowWindow();
					}
				} catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}
			}

			@Override
			public void processNormalResponse(String result) {
			}
		}, mEntry.mUserID);
	}

	private void Like() {
		// A null callback means another like or vote is still under way, and the tap is dropped.
		JsonDataCallback callback = StartRequest(new Runnable() {
			@Override
			public void run() {
				AppUtil.sendGAEvent("Like", "successful", "Player screen");
				// IncreaseCount bumps the number on screen, and its text is stored back into the
				// shared entry.
				mEntry.mSongLikes = IncreaseCount(mSongLikes);
				mEntry.mHasLiked = true;
				mHeartIcon.setImageResource(R.drawable.path36k);
				// Both steps leave the button inert, so a second like cannot be sent from this
				// page.
				mLikeBtn.setOnClickListener(null);
				mLikeBtn.setClickable(false);
			}
		});
		if (callback != null) {
			MokaCompSlidingActivity.mMokaSlidePlayerActivity.mCompetitionService.like(callback, mEntry.mSongID, mEntry.mIsSolo);
		}
	}

	/**
	 * A vote for a song of the TV show, through its queue id.
	 */
	private void Vote() {
		JsonDataCallback callback = StartRequest(new Runnable() {
			@Override
			public void run() {
				AppUtil.sendGAEvent("Vote", "successful", "Player screen");
				mEntry.mVotes = IncreaseCount(mSongVotes);
				mEntry.mHasVoted = true;
				mVoteBtn.setOnClickListener(null);
				mVoteBtn.setClickable(false);
			}
		});
		if (callback != null) {
			// Votes go by the entry's mQID, not its song id.
			MokaCompSlidingActivity.mMokaSlidePlayerActivity.mCompetitionService.doRealVote(callback, mEntry.mQID);
		}
	}

	/**
	 * The reply handler of a like or vote, or null while another request is under way: onOk runs
	 * when the server accepts it, otherwise its refusal is shown.
	 */
	private JsonDataCallback StartRequest(final Runnable onOk) {
		// The flag is cleared by both JSON handlers of the callback returned below.
		if (mRequestInProgress) {
			return null;
		}
		mRequestInProgress = true;

		return new JsonDataCallback() {
			@Override
			public void processJSONResponse(JSONArray json, String result) {
				mRequestInProgress = false;
				// An array reply counts as a refusal with an empty code, which ShowVoteError shows
				// as a server error.
				ShowVoteError("");
			}

			@Override
			public void processJSONResponse(JSONObject json, String result) {
				Log.d(TAG, result);
				mRequestInProgress = false;
				// Status is compared ignoring case; any other status, or none, shows the "error"
				// code, and a null code is handled in ShowVoteError.
				if ("OK".equalsIgnoreCase(AppUtil.getAJSONValue(json, "status"))) {
					onOk.run();
				} else {
					ShowVoteError(AppUtil.getAJSONValue(json, "error"));
				}
			}

			@Override
			public void processNormalResponse(String result) {
			}
		};
	}

	/**
	 * Adds one to the number shown and returns the new text; a text that is no number stays.
	 */
	private String IncreaseCount(TextView counter) {
		try {
			// For example "41" becomes "42"; text such as "1.2k" throws NumberFormatException, is
			// caught, and the unchanged text is returned.
			counter.setText("" + (Integer.parseInt(counter.getText().toString()) + 1));
		} catch (Exception ex) {
			AppUtil.universalException(ex, TAG);
		}
		return counter.getText().toString();
	}

	/**
	 * The server's refusals of a like or vote, as the feed shows them.
	 */
	private void ShowVoteError(String error) {
		MokaCompSlidingActivity activity = MokaCompSlidingActivity.mMokaSlidePlayerActivity;
		// A switch on a null String throws NullPointerException, so null becomes the empty code,
		// which falls to default.
		if (error == null) {
			error = "";
		}

		switch (error) {
			case "VOTE_LIMIT_REACHED":
				AppUtil.sendGAEvent("Vote", "unsuccessful", "Vote limit reached");
				// Users without premium may go to their own profile with openpurchase set; premium
				// users only see the daily-limit notice.
				if (!UStarApp.gMokaUser.mPremium) {
					new UniversalTwoButtonDialog(activity, activity.getString(R.string.NOTIFICATION), activity.getString(R.string.VOTE_REACHED_MAX), new DialogCallback() {
						@Override
						public void okPress() {
							// The navigation parameters are cleared before the profile's are
							// added, and the sliding activity is recorded as the source screen.
							UStarApp.gNavigationHelper.resetParamArrays();
							UStarApp.gNavigationHelper.addParameter("user_id", UStarApp.gMokaUser.userid);
							UStarApp.gNavigationHelper.addParameter("own_profile", true);
							UStarApp.gNavigationHelper.addParameter("openpurchase", true);
							UStarApp.gNavigationHelper.setFromActivity(MokaCompSlidingActivity.mMokaSlidePlayerActivity);
							UStarApp.gNavigationHelper.setPrevCls(MokaCompSlidingActivity.class);
							UStarApp.gNavigationHelper.startNewActivity(MokaCompSlidingActivity.mMokaSlidePlayerActivity, MokaProfileActivity.class);
						}

						@Override
						public void noPress() {
						}
					});
				} else {
					new UniversalDialog(activity, activity.getString(R.string.NOTIFICATION), activity.getString(R.string.VOTE_REACHED_MAX_DAILY), "OK", null, true);
				}
				break;

			case "CANT_VOTE_OWN":
				AppUtil.sendGAEvent("Vote", "unsuccessful", "Cannot vote to own song");
				new UniversalDialog(activity, activity.getString(R.string.NOTIFICATION), activity.getString(R.string.VOTE_CANNOT_OWN), "Ok", null, false);
				break;

			// Both own-song codes share one message.
			case "NOT_ALLOWED_LIKING_OWN_SOLO":
			case "NOT_ALLOWED_LIKING_OWN_DUET":
				AppUtil.sendGAEvent("Vote", "unsuccessful", "Cannot vote to own song");
				new UniversalDialog(activity, activity.getString(R.string.NOTIFICATION), "Cannot like your own song", "Ok", null, false);
				break;

			case "COMPETITION_IS_CLOSED":
				AppUtil.sendGAEvent("Vote", "unsuccessful", "Competition is closed");
				new UniversalDialog(activity, activity.getString(R.string.NOTIFICATION), activity.getString(R.string.COMPETITION_IS_CLOSED), "Ok", null, false);
				break;

			case "SINGER_IS_NOT_PREMIUM":
				AppUtil.sendGAEvent("Vote", "unsuccessful", "Singer is not premium");
				new SingerIsNotPremiumDialog(activity);
				break;

			// Every other code, the empty one included, gets the server-error notice.
			default:
				AppUtil.sendGAEvent("Vote", "unsuccessful", "Server error");
				new UniversalDialog(activity, activity.getString(R.string.NOTIFICATION), activity.getString(R.string.VOTE_NOT_REGISTERED_SERVER_ERROR), "Ok", null, false);
				break;
		}
	}
}
