/*
 * Runs the start screen: an intro video plays, and once it has passed five seconds the user check
 * runs, and onUserExist reveals the start button. Pressing the button, or an OK result from a
 * launched screen, fetches the character list, stores characters, buying episodes and episodes in
 * the database, collects image URLs into mUrlList, and hands them to a DownloadManager;
 * updateStatus and downloadDone report progress and then open TopActivity. mAPICode records the
 * request in flight so retry() can repeat it, and mRetryAPI counts network failures across every
 * request. While data loads, two image views cross-fade through randomly chosen waiting images.
 */
package com.Renvano.SimulationApp;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.Renvano.SimulationApp.Application.SimulationApplication;
import com.Renvano.SimulationApp.Object.AllCharacterObject;
import com.Renvano.SimulationApp.Object.BuyingEpisodeObject;
import com.Renvano.SimulationApp.Object.CharacterObject;
import com.Renvano.SimulationApp.Object.EpisodeListObject;
import com.Renvano.SimulationApp.Object.EpisodeObject;
import com.Renvano.SimulationApp.Sounds.Effects;
import com.Renvano.SimulationApp.Utils.APICallBack;
import com.Renvano.SimulationApp.Utils.ClickUtil;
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

import it.partytrack.sdk.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class StartActivity extends BaseActivity {

	private CorrectSizeUtil mCorrect = null;
	/**
	 * Request codes kept in mAPICode; retry() compares mAPICode against them to decide which step
	 * to run again.
	 */
	private static final int API_CHECK_USER_EXIST = 0;
	private static final int API_GET_ALL_CHARACTER = 1;
	private static final int API_GET_LIST_SAVE_DATA = 2;
	private static final int DOWNLOAD_FILE = 3;
	private static final int API_DOMAIN = -1;
	private static final int API_GET_UPDATE_PUSH_TOKEN = 4;

	/**
	 * Starts at 0, the user-check code, but onCreate's updatePushToken call replaces it with the
	 * push-token code at once.
	 */
	private int mAPICode = 0;

	/**
	 * Every file to download, built in handleGetAllCharacter and handed whole to DownloadManager.
	 */
	private ArrayList<String> mUrlList = null;
	/**
	 * Server-reported total size, in the same unit as updateStatus's value; both are divided by
	 * 1024 for the progress bar.
	 */
	private long mTotalSize = 0;

	/**
	 * Waiting-image URLs shown in the background cross-fade; empty means no cycle starts.
	 */
	private ArrayList<String> mImgURL = null;
	VideoView mVdvMain = null;

	Button mBtnStartNew = null;
	ImageView mImgBackground1 = null, mImgBackground2 = null;
	TextView mTxtTutorial = null;
	/**
	 * Video position saved in onPause and sought back to in onResume.
	 */
	private int mCurrentPosition = 0;

	AnimationSet mHideAnimation = null;
	AnimationSet mLoadAnimation = null;
	private Handler mHandlerBackGround = new Handler();
	/**
	 * nextInt(max - min + 1) gives 0..max-min, so adding min yields min..max inclusive, redrawn
	 * until it differs from oldNumber; if oldNumber is the only value in range the loop never
	 * ends.
	 */
	private int getRandomNumber(int min, int max, int oldNumber) {
		Random rand = new Random();
		int rdNum;
		do {
			rdNum = rand.nextInt(max - min + 1) + min;
		} while (rdNum == oldNumber);

		return rdNum;
	}

	/**
	 * Last shown zero-based image index; -1 at first, so the first draw excludes 0, which the
	 * 1-based draw never produces anyway.
	 */
	private int mOldRandomNumber = -1;
	/**
	 * Flipped each time a load animation ends; true means background 2 holds the newly loaded
	 * image and is the one mRunableBackground fades in next.
	 */
	boolean isBackground1Visible = false;
	Handler mHandlerStart = new Handler();
	/**
	 * Swaps the two views: the one holding the freshly loaded image is shown with the load
	 * animation, the other hidden with the hide animation. That load animation's end listener
	 * posts this again, so swaps repeat until downloadDone removes the callback.
	 */
	private Runnable mRunableBackground = new Runnable() {

		@Override
		public void run() {

			if (isBackground1Visible) {
				mImgBackground2.setVisibility(View.VISIBLE);
				mImgBackground1.setVisibility(View.GONE);
				mImgBackground1.startAnimation(mHideAnimation);
				mImgBackground2.startAnimation(mLoadAnimation);
			} else {
				mImgBackground1.setVisibility(View.VISIBLE);
				mImgBackground2.setVisibility(View.GONE);
				mImgBackground2.startAnimation(mHideAnimation);
				mImgBackground1.startAnimation(mLoadAnimation);
			}
		}
	};

	/**
	 * Polls once a second until the video has played past 5000 ms, then starts the user check;
	 * onResume posts it only while the start button is hidden, and onPause removes it.
	 */
	private Runnable mRunnableStart = new Runnable() {

		@Override
		public void run() {

			if (mVdvMain != null && mVdvMain.getCurrentPosition() > 5000) {

				getDomain();
			} else {
				mHandlerStart.postDelayed(mRunnableStart, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		mCorrect = new CorrectSizeUtil(this);
		mCorrect.correctWithParentPadding(findViewById(R.id.rlt_root));

		// Both casts require each animation resource to have a set as its root element.
		mHideAnimation = (AnimationSet) AnimationUtils.loadAnimation(
				StartActivity.this, R.anim.anim_alpha_hide_random_download_image);
		
		mLoadAnimation = (AnimationSet) AnimationUtils.loadAnimation(
				StartActivity.this, R.anim.anim_alpha_load_random_download_image);

		mLoadAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The next swap is scheduled first, giving the new image 4 seconds to load into
				// the hidden view.
				mHandlerStart.postDelayed(mRunableBackground, 4000);

				DisplayImageOptions option = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
					// Draws 1..size and subtracts 1 for a zero-based index; with size 3 that is
					// 1..3, giving index 0..2. The stored index is compared as its draw, plus 1.
					final int rd = getRandomNumber(1, mImgURL.size(), mOldRandomNumber + 1) - 1;
					mOldRandomNumber = rd;
					// Flipping before loading sends the image to the view that is now hidden:
					// after background 1's first fade-in the flag becomes true, so the next image
					// goes into background 2.
					isBackground1Visible = !isBackground1Visible;

					if(isBackground1Visible){
						ImageLoader.getInstance().displayImage(mImgURL.get(rd),
								mImgBackground2, option, null);
					}else{

						ImageLoader.getInstance().displayImage(mImgURL.get(rd),
								mImgBackground1, option, null);
					}
				}
		});
		// The image loader must be initialised before any displayImage call; the first such call
		// comes later, from handleGetAllCharacter.
		Utils.initImageLoader(this);

		initView();

		SimulationApplication.sContext = getApplicationContext();
		SimulationApplication.playBGM();
		
		/*
		 * Tracking activity
		 * 
		 * attribution api
		 */

		Track.start(getApplicationContext(),
				0,
				"YOUR_PARTYTRACK_APP_KEY");
		
		// Leaves mAPICode at the push-token code; getDomain later switches it to the user check.
		updatePushToken();
	}

	private void showStartButton() {
		mBtnStartNew.setVisibility(View.VISIBLE);
	}

	private void initView() {
		mBtnStartNew = (Button) findViewById(R.id.btn_start_new);
		mBtnStartNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public synchronized void onClick(View v) {
				// ClickUtil filters repeated taps, and the button stays disabled so the download
				// chain starts only once.
				if (ClickUtil.getInstance(mActivity).clickAction()) {
					// register clicked
					mBtnStartNew.setEnabled(false);
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, StartActivity.this);

					getAllCharacter();
				}
			}
		});

		mVdvMain = (VideoView) findViewById(R.id.vdv_play);

		mVdvMain.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
		// The clip is a raw resource of this package; mRunnableStart reads its playback position.
		mVdvMain.setVideoPath("android.resource://" + getPackageName() + "/"
				+ R.raw.tutorial_desk);
		mVdvMain.start();

		mImgBackground1 = (ImageView) findViewById(R.id.img_download_background_1);
		mImgBackground2 = (ImageView) findViewById(R.id.img_download_background_2);
		mTxtTutorial = (TextView) findViewById(R.id.txt_tutorial_download);
	}

	@Override
	public void onUserExist(String data) {
		super.onUserExist(data);
		DLog.e("user state", "user exist");

		showStartButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCurrentPosition = mVdvMain.getCurrentPosition();
		mHandlerStart.removeCallbacks(mRunnableStart);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mVdvMain != null) {
			mVdvMain.start();
			mVdvMain.seekTo(mCurrentPosition);
		}
		// Only onUserExist reveals the button, so while it is hidden the user check has not yet
		// succeeded and polling resumes after 500 ms.
		if (mBtnStartNew.getVisibility() == View.GONE) {
			mHandlerStart.postDelayed(mRunnableStart, 500);
		}
	}

	@Override
	public void retry() {
		// The checks run one after another; DOWNLOAD_FILE resumes the existing DownloadManager
		// instead of rebuilding the URL list.
		if (mAPICode == API_DOMAIN) {
			getDomain();
		}
		if (mAPICode == API_CHECK_USER_EXIST) {
			checkUserExist();
		}
		if (mAPICode == API_GET_ALL_CHARACTER) {
			getAllCharacter();
		}
		if (mAPICode == API_GET_LIST_SAVE_DATA) {
			getListSaveData();
		}
		if (mAPICode == DOWNLOAD_FILE) {
			retryDownload();
		}
		
		if(mAPICode == API_GET_UPDATE_PUSH_TOKEN){
			updatePushToken();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any OK result begins the character download; any other result closes the application.
		if (resultCode == RESULT_OK) {
			getAllCharacter();
		} else {
			closeApplication();
		}
	}

	/**
	 * Network-failure count shared by all three requests in this class; each non-blocked success
	 * resets it to 0.
	 */
	private int mRetryAPI = 0;
	private void getAllCharacter() {
		// Disabled here as well, since this runs from onActivityResult and from retries, not only
		// from the button.
		mBtnStartNew.setEnabled(false);

		findViewById(R.id.rlt_download).setVisibility(View.VISIBLE);

		mAPICode = API_GET_ALL_CHARACTER;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("key_id", "jnapp-v1");
		data.put("version_name", "1.0");
		data.put("device_id", Utils.getDeviceId(StartActivity.this));
		DLog.e("videoerror", Utils.getDeviceId(StartActivity.this));
		Utils.LoadJSON(StartActivity.this, data,
				ConstantsUtil.URL_API_GET_ALL_CHARACTER, new APICallBack() {

					@Override
					public void uiStart() {
					}

					@Override
					public void uiEnd() {
					}

					@Override
					public void success(String result, int status) {

						// When checkMaintainAndBanned returns true nothing is parsed and the chain
						// stops here.
						if(!checkMaintainAndBanned(result)){
							mRetryAPI = 0;
							DLog.e("SimulationApp", result);
							handleGetAllCharacter(result);
						}
					}

					@Override
					public void fail(String error) {

					}

					@Override
					public void networkFail() {
						DLog.e("api retry", "" + mRetryAPI);
						mRetryAPI++;
						// Failures 1 to 3 resend at once; the 4th shows the dialog and sets the
						// count to 1, so each later round fails at counts 2, 3 and 4 before the
						// dialog returns.
						if (mRetryAPI >= 4) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mRetryAPI = 1;
									showYesNoDialog(null, callbackEmpty);
								}
							});
						} else {
							getAllCharacter();
						}
					}

				});
	}

	/**
	 * Parses the character response, refreshes the database, builds mUrlList and the waiting
	 * images, then chains to getListSaveData.
	 */
	private void handleGetAllCharacter(String data) {
		String res = JSONUtils.getResponseString(data);
		Gson gson = new Gson();
		AllCharacterObject allCharacter = gson.fromJson(res,
				AllCharacterObject.class);
		mTotalSize = allCharacter.total_file_size;

		mUrlList = new ArrayList<String>();
		mImgURL = new ArrayList<String>();

		if (allCharacter.image_download_list != null) {
			for (int i = 0; i < allCharacter.image_download_list.size(); i++) {
				String imgUrl = Utils
						.getUrlDownloadImageListWaitDownload(allCharacter.image_download_list
								.get(i).name_file);
				mImgURL.add(imgUrl);
			}
		}

		mShared.saveWaitingDownloadImage(allCharacter.parseImageListToJSON()
				.toString());

		
		if(mImgURL.size() != 0){			
			DisplayImageOptions option = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.build();
			
			// First pick: mOldRandomNumber is -1, so 0 is excluded and with 3 URLs the index is
			// any of 0..2.
			final int rd = getRandomNumber(1, mImgURL.size(), mOldRandomNumber + 1) - 1;
			mOldRandomNumber = rd;
			ImageLoader.getInstance().displayImage(mImgURL.get(rd),
					mImgBackground1, option, null);
			
			Handler mFirstStart = new Handler();
			mFirstStart.postDelayed(new Runnable() {

				@Override
				public void run() {
					mImgBackground1.setVisibility(View.VISIBLE);
					
					// With one URL the listener's draw would need an index other than the last and
					// find none, so a freshly loaded copy without the listener fades the image in
					// once and the cycle never starts.
					if(mImgURL.size() != 1){
						mImgBackground1.startAnimation(mLoadAnimation);
					}else{
						mImgBackground1.startAnimation((AnimationSet) AnimationUtils.loadAnimation(
								StartActivity.this, R.anim.anim_alpha_load_random_download_image));
					}
				}
			}, 2000);
		}

		// The common speaker image is saved and downloaded only when the field is present and
		// non-empty.
		if (allCharacter.image_common_speaker != null && !allCharacter.image_common_speaker.equals("")){
			mShared.saveImgCommonSpeaker(allCharacter.image_common_speaker);
			mUrlList.add(Utils.getUrlDownloadCharacterImage(allCharacter.image_common_speaker));
		}

		// prologue
		mShared.savePrologImgSave(allCharacter.image_save_data_prolog);
		mShared.savePrologImgAvatar(allCharacter.image_avatar_prolog);
		mUrlList.add(Utils
				.getUrlDownloadCharacterImage(allCharacter.image_save_data_prolog));
		mUrlList.add(Utils
				.getUrlDownloadAvatarImage(allCharacter.image_avatar_prolog));

		// select all character
		// filter and delete
		ArrayList<CharacterObject> charList = mDBUtils.selectAllCharacter();
		// Each server character is saved with the response's version; remove matches stored
		// entries through CharacterObject's equals.
		for (CharacterObject character : allCharacter.character_list) {
			charList.remove(character);
			// insert and add url to download
			character.version = allCharacter.version;
			mDBUtils.insertCharacter(character);

			mUrlList.add(Utils.getUrlDownloadImageMain(character.image_main));
			if(character.story_image != null && !character.story_image.equals("")){
				mUrlList.add(Utils.getUrlDownloadImageMain(character.story_image));
			}
			mUrlList.add(Utils
					.getUrlDownloadImageDetail(character.image_detail));
			mUrlList.add(Utils
					.getUrlDownloadCharacterImage(character.image_save_data));
			mUrlList.add(Utils.getUrlDownloadSpeaker(character.image_speaker));
			mUrlList.add(Utils.getUrlDownloadAvatarImage(character.image_avatar));
			if(character.image_save_avatar != null && !character.image_save_avatar.equals("")){
				mUrlList.add(Utils.getUrlDownloadAvatarImage(character.image_save_avatar));
			}

			for (BuyingEpisodeObject episode : character.buying_episode) {
				// Buying episodes carry no owner in the response, so the enclosing character's id
				// is set before insert.
				episode.character_id = character.character_id;
				mDBUtils.insertBuyingEpisode(episode);
				mUrlList.add(Utils.getUrlDownloadEpisodeImage(episode.episode_image));
			}
		}
		// delete stored characters that are no longer in the list
		for (CharacterObject character : charList) {
			mDBUtils.deleteCharacter(character.character_id);
		}

		DLog.e("getAllCharacter", "get_all_character , parse success");

		// Read back after the deletes, so only characters still listed have their avatar images
		// validated.
		ArrayList<CharacterObject> mCharList = mDBUtils.selectAllCharacter();
		for(CharacterObject character : mCharList){
			Utils.validateCharacterImage(this, character.image_avatar);
		}
		
		//save number of prologue
		mShared.saveNumberEpisodeProlog(Integer.parseInt(allCharacter.number_episode_prolog));

		getListSaveData();
	}

	private void getListSaveData() {
		mAPICode = API_GET_LIST_SAVE_DATA;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("key_id", "jnapp-v1");
		data.put("device_id", Utils.getDeviceId(StartActivity.this));
		data.put("version_name", "1.0");
		Utils.LoadJSON(StartActivity.this, data,
				ConstantsUtil.URL_API_GET_LIST_SAVE_DATA, new APICallBack() {

					@Override
					public void uiStart() {
					}

					@Override
					public void uiEnd() {
					}

					@Override
					public void success(String result, int status) {
						if(!checkMaintainAndBanned(result)){
							mRetryAPI = 0;
							handleGetListSaveData(result);
						}
					}

					@Override
					public void networkFail() {
						DLog.e("api retry", "" + mRetryAPI + " _ API get list save data");
						mRetryAPI++;
						if (mRetryAPI >= 4) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mRetryAPI = 1;
									showYesNoDialog(null, callbackEmpty);
								}
							});
						} else {
							getListSaveData();
						}
					}

					@Override
					public void fail(String error) {

					}
				});
	}

	/**
	 * Last API step: every returned episode is inserted, then the file download begins.
	 */
	private void handleGetListSaveData(String data) {
		String res = JSONUtils.getResponseString(data);
		DLog.e("list_save_data", res);
		Gson gson = new Gson();
		EpisodeListObject allObject = gson.fromJson(res,
				EpisodeListObject.class);

		for (EpisodeObject episode : allObject.episode_list) {
			mDBUtils.insertEpisode(episode, false);
		}

		DLog.e("API state", "All API success");
		download();

	}

	/************************************************************************/
	// download
	private DownloadManager mDownloadManager = null;

	private void download() {
		DLog.e("download", "start download called");
		// A new manager is built from the completed mUrlList; setting DOWNLOAD_FILE lets retry()
		// resume it.
		mDownloadManager = new DownloadManager(this, mUrlList);

		mAPICode = DOWNLOAD_FILE;
		// View lookups and the download start run through runOnUiThread, which executes
		// immediately on the UI thread or posts otherwise.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPBDownload = (ProgressBar) findViewById(R.id.pb_downloading);
				mTxtDownload = (TextView) findViewById(R.id.txt_percent);
				findViewById(R.id.rlt_progress).setVisibility(View.VISIBLE);
				// The max is in 1024 units to match updateStatus, e.g. a total of 5,242,880 gives
				// 5120.
				mPBDownload.setMax((int) (mTotalSize / 1024));

				mDownloadManager.download();
			}
		});
	}

	private ProgressBar mPBDownload = null;
	private TextView mTxtDownload = null;
	Handler mHandler = new Handler();
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			mPBDownload.setProgress(mPBDownload.getProgress() + 1);
			updatePercent();
		}
	};

	/**
	 * Integer percentage: progress 1280 of max 5120 gives 25.
	 */
	private void updatePercent() {
		String percent = String.valueOf((mPBDownload.getProgress() * 100)
				/ mPBDownload.getMax());
		mTxtDownload.setText(percent + "%");
	}

	// when screen start stop download , retry re download
	private void retryDownload() {
		DLog.e("retry download", "Start screen retry download");
		mDownloadManager.download();
	}

	public void updateStatus(long val) {
		// Converts the reported value to the same 1024 units as the bar's max.
		mPBDownload.setProgress((int) (val / 1024));
		updatePercent();
	}

	public void downloadDone() {
		Intent i = new Intent(this, TopActivity.class);
		// Removes the pending background swap before leaving for TopActivity and finishing this
		// screen.
		mHandlerStart.removeCallbacks(mRunableBackground);
		startActivity(i);
		finish();
	}

	@Override
	public void setPoint(String point) {
		// Stores the point value in shared preferences.
		mShared.savePoint(point);
	}

	public void getDomain() {
		// The user check takes retry() over from the push id update (this class's own code), but
		// not from the start button's steps, which a check after registration runs beside.
		if (mAPICode == API_GET_UPDATE_PUSH_TOKEN) {
			mAPICode = API_CHECK_USER_EXIST;
		}
		checkUserExist();
	}
	
	/**
	 * Sends the stored push id with the device id; success only resets the retry count, and the
	 * user check comes later from mRunnableStart.
	 */
	public void updatePushToken() {
		//device_push
		mAPICode = API_GET_UPDATE_PUSH_TOKEN;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("key_id", "jnapp-v1");
		data.put("device_id", Utils.getDeviceId(StartActivity.this));
		data.put("version_name", "1.0");
		
		data.put("device_push", mShared.getGCMId());

		Utils.LoadJSON(StartActivity.this, data,
				ConstantsUtil.URL_API_UPDATE_PUSH_DEVICE,
				new APICallBack() {

					@Override
					public void uiStart() {
						// Sets the base class's isChekingUserExist flag as soon as this request
						// starts.
						isChekingUserExist = true;
					}

					@Override
					public void uiEnd() {
					}

					@Override
					public void success(String result, int status) {
						if(!checkMaintainAndBanned(result)){
							mRetryAPI = 0;
						}
					}

					@Override
					public void fail(String error) {
					}

					@Override
					public void networkFail() {
						
						DLog.e("api retry", "" + mRetryAPI);
						mRetryAPI++;
						if (mRetryAPI >= 4) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mRetryAPI = 1;
									showYesNoDialog(null, callbackEmpty);
								}
							});
						} else {
							updatePushToken();
						}
					}
				});
	}

}
