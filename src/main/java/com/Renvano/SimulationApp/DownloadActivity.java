/*
 * Runs the episode download screen. After onUserExist reports the user, it registers the download
 * with the server, fetches the episode's content, stores the episode and its scenes in the local
 * database, builds a list of resource URLs for DownloadManager, and opens PlayActivity when
 * downloadDone runs. Meanwhile a slideshow cross-fades two image views over random pictures from a
 * stored waiting list, driven by mLoadAnimation's end listener and mHandler. mAPICode records
 * which step is in flight so retry can resume there, and mRetryAPI counts network failures for
 * both server calls.
 */
package com.Renvano.SimulationApp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Renvano.SimulationApp.Application.SimulationApplication;
import com.Renvano.SimulationApp.Object.EpisodeInfoObject;
import com.Renvano.SimulationApp.Object.EpisodeObject;
import com.Renvano.SimulationApp.Object.ResultObject;
import com.Renvano.SimulationApp.Object.SceneObject;
import com.Renvano.SimulationApp.Utils.APICallBack;
import com.Renvano.SimulationApp.Utils.ConstantsUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.DownloadManager;
import com.Renvano.SimulationApp.Utils.JSONUtils;
import com.Renvano.SimulationApp.Utils.Utils;
import com.ixbevia.flower.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadActivity extends BaseActivity {

	/**
	 * Step codes stored in mAPICode; retry dispatches on them to resume at the step that was
	 * running.
	 */
	private static final int API_CHECK_USER_EXIST = 0;
	private static final int API_PROCESS_ADD_DOWNLOAD = 1;
	private static final int API_GET_CONTENT_EPISODE = 2;
	private static final int DOWNLOAD_FILE = 3;
	/**
	 * Result code handed back to the caller by quitDownload.
	 */
	public static int INTENT_RESULT_DOWNLOAD_FAIL = 314159;
	private CorrectSizeUtil mCorrect = null;
	private int mAPICode = 0;
	private String mCharacterId = "";
	private String mEpisode = "";
	private String mTypeScene = "";
	private ArrayList<String> mImgDownloadList = null;
	private Handler mHandler = new Handler();
	private String mParentActivity = "";
	AnimationSet mHideAnimation = null;
	AnimationSet mLoadAnimation = null;
	/**
	 * Index of the image shown last. It starts at -1, so the first draw excludes 0, which lies
	 * outside the 1-based range, and any image may be picked.
	 */
	private int mOldRandom = -1;
	/**
	 * When true, the next swap shows mImgDownload2, which onAnimationEnd has just loaded. When
	 * false, it shows mImgDownload1. It starts false because handleImageList loads the first
	 * picture into mImgDownload1.
	 */
	private boolean isImgDownload1Visible = false;
	/**
	 * Swaps which view is visible, fading the outgoing view with mHideAnimation and the incoming
	 * one with mLoadAnimation, whose end listener schedules the following swap.
	 */
	private Runnable mUpdateBackground = new Runnable() {
		@Override
		public void run() {
			if (isImgDownload1Visible) {
				mImgDownload2.setVisibility(View.VISIBLE);
				mImgDownload1.setVisibility(View.GONE);
				mImgDownload1.startAnimation(mHideAnimation);
				mImgDownload2.startAnimation(mLoadAnimation);
			} else {
				mImgDownload1.setVisibility(View.VISIBLE);
				mImgDownload2.setVisibility(View.GONE);
				mImgDownload2.startAnimation(mHideAnimation);
				mImgDownload1.startAnimation(mLoadAnimation);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_download);
		mCorrect = new CorrectSizeUtil(this);
		mCorrect.correctWithParentPadding(this.findViewById(R.id.rlt_root));
		Intent intent = getIntent();

		// The casts require both animation resources to have a set as their root, or loading
		// throws ClassCastException.
		mHideAnimation = (AnimationSet) AnimationUtils.loadAnimation(this,
				R.anim.anim_alpha_hide_random_download_image);
		mLoadAnimation = (AnimationSet) AnimationUtils.loadAnimation(this,
				R.anim.anim_alpha_load_random_download_image);
		mLoadAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// This keeps the slideshow running. Each swap ends with mLoadAnimation, whose end
				// posts the next swap 4000 ms later. Once the screen is finishing (downloadDone, or
				// handleGetContentEpisode for an episode without resources), an animation that
				// ends later posts nothing, so the loop stays broken.
				if (isFinishing()) {
					return;
				}
				mHandler.postDelayed(mUpdateBackground, 4000);
				DisplayImageOptions option = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).build();
				// getRandomNumber returns a 1-based value, so subtracting 1 makes it a list index.
				// For example, 5 images give 1..5, which becomes index 0..4. mOldRandom holds an
				// index, so 1 is added to compare it with the draw.
				int rd = getRandomNumber(1, mImgDownloadList.size(), mOldRandom + 1) - 1;
				mOldRandom = rd;
				isImgDownload1Visible = !isImgDownload1Visible;
				if (isImgDownload1Visible) {
					ImageLoader.getInstance().displayImage(
							mImgDownloadList.get(rd), mImgDownload2, option,
							null);
				} else {
					ImageLoader.getInstance().displayImage(
							mImgDownloadList.get(rd), mImgDownload1, option,
							null);
				}
			}
		});

		// Missing extras stay empty. mCharacterId and mEpisode are later parsed as integers when
		// the episode content comes back empty, so they need numeric values in that case.
		if (intent != null) {
			if (intent.hasExtra("characterid")) {
				mCharacterId = intent.getStringExtra("characterid");
			}
			if (intent.hasExtra("episode")) {
				mEpisode = intent.getStringExtra("episode");
			}
			if (intent.hasExtra("typesccene")) {
				mTypeScene = intent.getStringExtra("typesccene");
			}
			if (intent.hasExtra("parentactivity")) {
				mParentActivity = intent.getStringExtra("parentactivity");
			}
		}

		// ImageLoader is set up here because handleImageList calls ImageLoader.getInstance
		// straight away.
		Utils.initImageLoader(this);

		mTxtDownload = (TextView) findViewById(R.id.txt_percent);
		mTxtDownload.setText("0%");

		mImgDownload1 = (ImageView) findViewById(R.id.img_download_layout_1);
		mImgDownload2 = (ImageView) findViewById(R.id.img_download_layout_2);
		handleImageList();

	}

	/**
	 * Builds image URLs from the stored JSON waiting list. A JSONException keeps the entries
	 * parsed so far, and an empty list skips the slideshow. In every case it ends by calling
	 * checkUserExist, which starts the server chain.
	 */
	private void handleImageList() {
		mImgDownloadList = new ArrayList<String>();
		String mArrayImg = mShared.getImageDownloadWaitingList();
		JSONArray mJSONArray;
		try {
			mJSONArray = new JSONArray(mArrayImg);
			for (int i = 0; i < mJSONArray.length(); i++) {
				String imgUrl = Utils
						.getUrlDownloadImageListWaitDownload(mJSONArray
								.getJSONObject(i).getString("name_file"));
				mImgDownloadList.add(imgUrl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mImgDownloadList.size() != 0) {
			DisplayImageOptions option = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true).build();

			int rd = getRandomNumber(1, mImgDownloadList.size(), mOldRandom + 1) - 1;
			ImageLoader.getInstance().displayImage(mImgDownloadList.get(rd),
					mImgDownload1, option, null);
			mOldRandom = rd;
			// The first image is posted on mHandler, so leaving the screen removes it too.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mImgDownload1.setVisibility(View.VISIBLE);
					// A single image cannot use mLoadAnimation. Its listener would call
					// getRandomNumber(1, 1, 1), where the only possible draw equals the excluded
					// value and the loop never ends. A freshly loaded animation without the
					// listener fades the image in, and no slideshow starts.
					if (mImgDownloadList.size() != 1) {
						mImgDownload1.startAnimation(mLoadAnimation);
					} else {
						mImgDownload1
								.startAnimation((AnimationSet) AnimationUtils
										.loadAnimation(
												DownloadActivity.this,
												R.anim.anim_alpha_load_random_download_image));
					}
				}
			}, 3000);
		}

		checkUserExist();
	}

	// Random number in [min, max] that differs from oldRandom
	private int getRandomNumber(int min, int max, int oldRandom) {
		Random random = new Random();
		int rdNum = 0;
		// Redraws until the value differs from oldRandom. This ends only if the range holds
		// another value or oldRandom lies outside it. For example, (1, 3, 2) returns 1 or 3.
		do {
			rdNum = random.nextInt((max - min) + 1) + min;
		} while (rdNum == oldRandom);
		return rdNum;
	}

	/**
	 * Callback from the base class once the user is confirmed. It moves the chain on to
	 * registering the download.
	 */
	@Override
	public void onUserExist(String msg) {
		super.onUserExist(msg);
		DLog.e("user state", "user exist");
		processAddDownload();
	}

	/**
	 * Re-issues whichever step mAPICode names. The download step reuses the existing
	 * DownloadManager instead of rebuilding the URL list.
	 */
	@Override
	public void retry() {
		if (mAPICode == API_CHECK_USER_EXIST) {
			checkUserExist();
		}
		if (mAPICode == API_PROCESS_ADD_DOWNLOAD) {
			processAddDownload();
		}
		if (mAPICode == API_GET_CONTENT_EPISODE) {
			getContentEpisode();
		}
		if (mAPICode == DOWNLOAD_FILE) {
			retryDownload();
		}
	}

	/**
	 * Sets INTENT_RESULT_DOWNLOAD_FAIL for the caller, then finishes. An exception from
	 * getSinglePreviousActivity is printed and ignored.
	 */
	public void quitDownload() {
		Intent returnIntent = new Intent();
		setResult(INTENT_RESULT_DOWNLOAD_FAIL, returnIntent);
		finish();
		try {
			SimulationApplication.getSinglePreviousActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mAPICode is set before the request so that a later retry comes back to this step.
	 */
	private void processAddDownload() {
		mAPICode = API_PROCESS_ADD_DOWNLOAD;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("device_id", Utils.getDeviceId(this));
		data.put("key_id", "jnapp-v1");
		data.put("version_name", "1.0");
		data.put("character_id", mCharacterId);
		data.put("episode", mEpisode);
		data.put("type_scene", mTypeScene);
		Utils.LoadJSON(this, data,
				ConstantsUtil.URL_API_PROCESS_ADD_DOWNLOAD_NUMBER,
				new APICallBack() {
					@Override
					public void uiStart() {

					}

					@Override
					public void uiEnd() {

					}

					@Override
					public void success(String success, int stateRespon) {
						// A true result from checkMaintainAndBanned means the base class has dealt
						// with the response, so the chain stops. Otherwise the failure counter
						// resets and the flow continues.
						if (!checkMaintainAndBanned(success)) {
							mRetryAPI = 0;
							handleProcessAddDownload(success);
						}
					}

					@Override
					public void fail(String unsuccessfull) {
						// A server error offers the same retry as the fourth network failure.
						showYesNoDialog(null, callbackEmpty);
					}

					@Override
					public void networkFail() {
						DLog.e("api retry", mRetryAPI + "");
						// The first three failures re-send at once, and the fourth shows the
						// dialog. Setting the counter to 1 means that after a retry, two further
						// failures are re-sent silently and the next one brings the dialog back.
						mRetryAPI++;
						if (mRetryAPI >= 4) {
							DownloadActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mRetryAPI = 1;
									showYesNoDialog(null, callbackEmpty);
								}
							});
						} else {
							processAddDownload();
						}

					}
				});

	}

	/**
	 * Shared by processAddDownload and getContentEpisode and reset to 0 by either one's success,
	 * so failures of one step do not carry into the next.
	 */
	private int mRetryAPI = 0;

	/**
	 * Stores the server's result code in mResult, then requests the episode content.
	 */
	private void handleProcessAddDownload(String success) {
		String res = JSONUtils.getResponseString(success);
		Gson gson = new Gson();
		ResultObject result = gson.fromJson(res, ResultObject.class);
		mResult = result.result;
		DLog.e("getAllCharacter", "get_all_character , parse success");
		getContentEpisode();
	}

	int mResult = 0;

	private void getContentEpisode() {
		mAPICode = API_GET_CONTENT_EPISODE;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("device_id", Utils.getDeviceId(this));
		data.put("key_id", "jnapp-v1");
		data.put("version_name", "1.0");
		data.put("character_id", mCharacterId);
		data.put("episode", mEpisode);
		data.put("type_scene", mTypeScene);
		Utils.LoadJSON(this, data, ConstantsUtil.URL_API_GET_CONTENT_EPISODE,
				new APICallBack() {
					@Override
					public void uiStart() {

					}

					@Override
					public void uiEnd() {

					}

					@Override
					public void success(String success, int stateRespon) {
						if (!checkMaintainAndBanned(success)) {
							mRetryAPI = 0;
							handleGetContentEpisode(success);
						}
					}

					@Override
					public void networkFail() {
						DLog.e("api retry", mRetryAPI + " _ " + "API get list save data");
						mRetryAPI++;
						if (mRetryAPI >= 4) {
							DownloadActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mRetryAPI = 1;
									showYesNoDialog(null, callbackEmpty);
								}
							});
						} else {
							getContentEpisode();
						}
					}

					@Override
					public void fail(String unsuccessfull) {
						// A server error offers the same retry as the fourth network failure.
						showYesNoDialog(null, callbackEmpty);
					}
				});
	}

	private void handleGetContentEpisode(String success) {
		DLog.e("success String", success);
		String res = JSONUtils.getResponseString(success);
		Gson gson = new Gson();
		EpisodeInfoObject episodeInfo = gson.fromJson(res,
				EpisodeInfoObject.class);

		// An empty episode for character 0 past episode 1 falls back to episode 1. For example,
		// character "0" with episode "3" refetches with episode "1". The changed mEpisode is what
		// the database update and PlayActivity later receive.
		if (episodeInfo.content_episode.size() <= 0 && 
				Integer.parseInt(mCharacterId) == 0 &&
				Integer.parseInt(mEpisode) > 1){
			// goto episode 1
			this.mEpisode = "1";
			getContentEpisode();
		} else {
			EpisodeObject episode = new EpisodeObject();
			episode.all_size_resource = episodeInfo.all_size_resource;
			// With nothing to download, pending slideshow work is cancelled and the screen
			// finishes without setting a result or opening PlayActivity.
			if (episode.all_size_resource == 0) {
				mHandler.removeCallbacksAndMessages(null);
				this.finish();
				try {
					SimulationApplication.getSinglePreviousActivity();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else 
			{
				episode.character_id = episodeInfo.character_id;
				episode.cover_img = episodeInfo.cover_image;
				episode.episode = episodeInfo.episode;
				episode.total_hit_count = episodeInfo.total_hit_count;
				episode.type_scene = episodeInfo.type_scene;
				episode.version = episodeInfo.version;
				// The episode row and each scene, tagged with the parent character id and episode,
				// are written before any file is fetched.
				mDBUtils.insertEpisode(episode, true);
				for (SceneObject scene : episodeInfo.content_episode) {
					scene.character_id_parent = episode.character_id;
					scene.episode = episode.episode;
					mDBUtils.insertScene(scene);
				}
				DLog.e("API state", "All API success");
				// URLs are listed in this order: cover, then for each scene its sound effect
				// (skipping "0"), bgm, movie, speaker avatar and movie loop. Sound effects use the
				// bgm URL builder, and duplicates are kept.
				mUrlList = new ArrayList<String>();
				mTotalSize = episodeInfo.all_size_resource;
				if (!episodeInfo.cover_image.equals("")) {
					mUrlList.add(Utils
							.getUrlDownloadCoverImage(episodeInfo.cover_image));
				}
				for (SceneObject scene : episodeInfo.content_episode) {
					if (scene.sound_effect != null
							&& !scene.sound_effect.equals("")
							&& !scene.sound_effect.equals("0")) {
						mUrlList.add(Utils.getUrlDownloadBgm(scene.sound_effect));
					}
					if (scene.bgm != null && !scene.bgm.equals("")) {
						mUrlList.add(Utils.getUrlDownloadBgm(scene.bgm));
					}
					if (scene.movie_path != null && !scene.movie_path.equals("")) {
						mUrlList.add(Utils.getUrlDownloadMovie(scene.movie_path));
					}
					if (scene.speaker_avatar != null
							&& !scene.speaker_avatar.equals("")) {
						mUrlList.add(Utils
								.getUrlDownloadSpeaker(scene.speaker_avatar));
					}
					if (scene.movie_loop != null
							&& scene.movie_loop.length() > 0
							&& scene.movie_loop != null
							&& !scene.movie_loop.equals("")) {
						mUrlList.add(Utils.getUrlDownloadMovie(scene.movie_loop));
					}
				}
				download();
			}
		}
	}

	private ArrayList<String> mUrlList = null;
	private long mTotalSize = 0;

	/**
	 * The manager is created and mAPICode is set before the UI-thread work, so retryDownload finds
	 * a manager once this step is recorded.
	 */
	private void download() {
		DLog.e("download", "start download called");
		mDownloadManager = new DownloadManager(this, mUrlList);
		mAPICode = DOWNLOAD_FILE;
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPBDownload = (ProgressBar) findViewById(R.id.pb_downloading);
				mTxtDownload = (TextView) findViewById(R.id.txt_percent);
				// The progress container is shown only if the layout contains it.
				if (findViewById(R.id.rlt_progress) != null) {
					findViewById(R.id.rlt_progress).setVisibility(View.VISIBLE);
				}
				// Progress is tracked in units of 1024 to stay within int range. For example, a
				// total of 2,048,000 gives a maximum of 2000, and updateStatus(1,024,000) sets
				// 1000, which shows 50%.
				mPBDownload.setMax((int) (mTotalSize / 1024));
				mDownloadManager.download();
			}
		});

	}

	private TextView mTxtDownload = null;
	private ProgressBar mPBDownload = null;
	private ImageView mImgDownload1 = null;
	private ImageView mImgDownload2 = null;
	private DownloadManager mDownloadManager = null;

	/**
	 * Integer division truncates the percentage: progress 333 of 1000 shows 33%.
	 */
	private void updatePercent() {
		String percent = String.valueOf((mPBDownload.getProgress() * 100)
				/ mPBDownload.getMax());
		mTxtDownload.setText(percent + "%");
	}

	/**
	 * The empty override disables the back key during the download.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void setPoint(String point) {

	}

	private void retryDownload() {
		DLog.e("retry download", "Start screen retry download");
		mDownloadManager.download();
	}

	/**
	 * val uses the same unit as mTotalSize and is scaled by 1024 to match the bar's maximum.
	 */
	public void updateStatus(long val) {
		mPBDownload.setProgress((int) (val / 1024));
		updatePercent();
	}

	/**
	 * Marks the episode as downloaded and passes the same four extras on to PlayActivity, using
	 * the current mEpisode.
	 */
	public void downloadDone() {
		mDBUtils.updateEpisodeDownloadState(mCharacterId, mEpisode);
		Intent i = new Intent(this, PlayActivity.class);
		i.putExtra("characterid", mCharacterId);
		i.putExtra("episode", mEpisode);
		i.putExtra("typesccene", mTypeScene);
		i.putExtra("parentactivity", mParentActivity);
		// Pending swaps and the first image are stopped before leaving so the slideshow does not
		// touch views after finish.
		mHandler.removeCallbacksAndMessages(null);
		startActivity(i);
		finish();
		try {
			SimulationApplication.getSinglePreviousActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
