/*
 * Plays a stored episode one scene at a time, with each scene from the database driving a main
 * video, an optional loop video drawn on top, background music, a typewriter subtitle, a vibration
 * pattern and a sound effect. A shared counter read and changed through getSceneDone records
 * whether the video and the text of the current scene have finished; at 2, with auto mode on,
 * playScene(false) moves on. Choice scenes stop on a list of answers; the picked answer writes
 * history rows and redirects to that branch's next scene. Saved video, audio and text positions
 * let playScene(true) resume after the pause menu or a focus change. At the episode's end, prolog
 * episodes offer the next prolog through a version check, and other episodes report the finish to
 * the server and open the character detail screen.
 */
package com.Renvano.SimulationApp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.Renvano.SimulationApp.Application.SimulationApplication;
import com.Renvano.SimulationApp.Object.BuyingEpisodeObject;
import com.Renvano.SimulationApp.Object.CharacterObject;
import com.Renvano.SimulationApp.Object.HistoryDetailObject;
import com.Renvano.SimulationApp.Object.HistoryObject;
import com.Renvano.SimulationApp.Object.SceneObject;
import com.Renvano.SimulationApp.Sounds.Effects;
import com.Renvano.SimulationApp.Sounds.SoundEffect;
import com.Renvano.SimulationApp.Utils.APICallBack;
import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.ConstantsUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DBUtils;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.JSONUtils;
import com.Renvano.SimulationApp.Utils.MyPopupCallBack;
import com.Renvano.SimulationApp.Utils.SharedPreferenceUtils;
import com.Renvano.SimulationApp.Utils.TextTypeListener;
import com.Renvano.SimulationApp.Utils.Utils;
import com.Renvano.SimulationApp.Vibrator.Vibrate;
import com.Renvano.SimulationApp.Views.HistoryView;
import com.Renvano.SimulationApp.Views.PopupOnlyButtonView;
import com.Renvano.SimulationApp.Views.Typewriter;
import com.ixbevia.flower.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayActivity extends BaseNoAPIActivity implements OnClickListener{
	public static int REQUEST_CODE = 100;
	private CorrectSizeUtil mCorrectSize = null;	
	/**
	 * Opacity percent for the subtitle background; initView turns it into an alpha of 2.55 times
	 * this value, so 50 gives 127.
	 */
	private int mSettingOpacity = 50;
	private String mUserName = "";	
	
	private VideoView mVdvMain = null;
	private VideoView mVdvLoop = null;	
	private MediaPlayer mMediaMain = null;
	private MediaPlayer mMediaLoop = null;
	private MediaPlayer mMediaPlayer;
	
	private RelativeLayout mRltPlayController = null;
	private RelativeLayout mRltPauseController = null;
	private View mViewController = null;
	private View mViewAutoController = null;
	private View mViewVideoClick = null;
	
	private Button mBtnPlayPlay = null;
	private Button mBtnPlayAuto = null;
	private Button mBtnPlayBack = null;
	private Button mBtnPlayPrevious = null;
	private Button mBtnPlayAuto1= null;
	private Button mBtnPlayNext = null;
	private Button mBtnPlayBack1 = null;
	
	private ImageView mBtnSubtitleNext = null;
	private ImageView mBtnSubtitleAuto = null;
	private ImageView mImgAvatarNew = null;
	private TextView mTxtNameNew = null;
	private TextView mTxtNameOnly = null;
	
	private Typewriter mTxtSubtitle = null;	
	private Typewriter mTxtSubtitleTransparent = null;
	
	private RelativeLayout mRltOpacity = null;
	private RelativeLayout mRltNameAvatarNew = null;
	private RelativeLayout mRltNameOnly = null;
	
	private ArrayList<SceneObject> mLstScene = null;
	private String mCharacterId = "";
	private String mEpisodeId = "";
	private String mTypesceneId = "";
	// The episode of the last version check, which retry() sends again.
	private BuyingEpisodeObject mEpisodeVersion = null;
	/**
	 * Scene order picked in onCreate from the saved position, then copied into mCurrentSceneIndex.
	 */
	private int mSceneOrder = 1;
	private String mParentActivity = "";
	/**
	 * False until playScene has run once with a scene, so the first focus gain starts a scene
	 * fresh and later focus gains resume it.
	 */
	private boolean isResumePlay = false;
	
	/**
	 * Counts scene advances so that saveScene runs on every fifth one; it is reset to 0 after each
	 * save.
	 */
	private int mSaveSceneCount = 0;
	private Vibrate mVibrate = null;
	
	/**
	 * Kind of text shown, also written to history as content_type: 0 for scene speech, 1 for the
	 * heroine's chosen answer, 2 for the reply to it.
	 */
	private int mContentType = 0;
	/**
	 * -1 when the scene has no answers, 0 while answers are offered and none is confirmed, and 1
	 * to 3 for answers A to C once one is picked.
	 */
	private int mContentTypeAnswer = -1;
	/**
	 * Id of the scene to jump to next; set from next_scene, or from the chosen answer's branch,
	 * and resolved to an order by getNextSceneOrder.
	 */
	private long mContentTypeAnswerSceneId = -1;

	private AlphaAnimation fadeIn = null;
	private AlphaAnimation fadeOut = null;
	
	private Timer timer = null;
	boolean mIsRunning = false;
	
	private int mSpeech = 15;
	
	boolean isDestroy = false;

	private SoundEffect mSoundEffect = null;

	/**
	 * Completion count for the current scene; 0 at scene start, plus 1 when the main video
	 * completes and plus 1 when the subtitle finishes typing, so 2 means both are done.
	 */
	private int isSceneDone = 0;
	/**
	 * One-based position in mLstScene of the scene being played; scene orders are used directly as
	 * this index.
	 */
	private int mCurrentSceneIndex = 1;
	/**
	 * Saved playback points, so a resumed scene continues where pauseScene or onPause left it;
	 * each is reset to 0 when a new scene loads.
	 */
	private int mCurrentVideoPosition = 0;
	private int mCurrentAudioPosition = 0;
	private int mCurrentTextPosition = 0;
	private String mCurrentSpeech = "";
	private SceneObject mScene = null;
    private boolean isFirstPlay = true;
    /**
     * True when the current scene uses the same main and loop movie as the previous one, so the
     * running video is kept instead of being reloaded.
     */
    private boolean isMultipleSceneOneMovie = false;
	
	private boolean needPauseFromAppResume = false;	
	private String currentBGM = "";
	
	/**
	 * Starts the main video once its player is prepared, otherwise posts itself again every 60 ms
	 * until mMediaMain is set by the prepared listener.
	 */
	Runnable mMainPlayerRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (mMediaMain != null) {
				DLog.e("SimulationApp", "postDelayed mVdvMain.start()");
				mVdvMain.start();
			} else {
				mVdvMain.postDelayed(mMainPlayerRunnable, 60);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_play);	
		SimulationApplication.addActivity(this);
		
		mCorrectSize = new CorrectSizeUtil(this);
		mCorrectSize.correctWithParentPadding(findViewById(R.id.rlt_root));
		mShared = new SharedPreferenceUtils(this);
		
		mSettingOpacity = mShared.getOpacitySetting();
		mUserName = mShared.getUserName();
		
		mDBUtils = new DBUtils(this);
		
		// Ids arrive as strings; character and episode must parse as integers below, or
		// Integer.parseInt throws and creation stops.
		Intent i = getIntent();
		if (i.hasExtra("characterid")) mCharacterId = i.getStringExtra("characterid");
		if (i.hasExtra("episode")) mEpisodeId = i.getStringExtra("episode");
		if (i.hasExtra("typesccene")) mTypesceneId = i.getStringExtra("typesccene");
		if (i.hasExtra("parentactivity")) mParentActivity = i.getStringExtra("parentactivity");
		
		mShared.saveActivieCharacter(mCharacterId);			
		mDBUtils.selectCharacter(mCharacterId);
		
		// Inserts a history record for this character and episode; later rows from playScene
		// attach to it through getHistoryId.
		HistoryObject history = new HistoryObject();
		history.character_id = Integer.parseInt(mCharacterId);
		history.episode = Integer.parseInt(mEpisodeId);
		mDBUtils.insertHistory(history);
		
		mSaveSceneCount = 0;	
		mLstScene = mDBUtils.selectScene(mCharacterId, mEpisodeId);
		
		DLog.e("scene count", mLstScene.size() + "");
		
		
		// With no scenes stored the activity leaves at once through onBackPressed, so every later
		// method can assume the list is non-empty.
		if (mLstScene.size() != 0) {
			mSceneOrder = mDBUtils.getSceneOrder(mCharacterId, mEpisodeId);
			DLog.e("scene order select", mSceneOrder + "");
			// No saved order: start one before the first scene's order; the clamp below then
			// raises it to the first order, so with a first order of 1 the value goes 0 and then
			// 1.
			if (mSceneOrder == -1) {
				mSceneOrder = mLstScene.get(0).order - 1;
			}
			
			if (mSceneOrder > mLstScene.get(mLstScene.size() - 1).order)
				mSceneOrder = mSceneOrder - 11;
				
			if (mSceneOrder < mLstScene.get(0).order)
				mSceneOrder = mLstScene.get(0).order;
			
			// Coming from the character detail screen always restarts at the first scene, ignoring
			// any saved order.
			if (mParentActivity.equals("characterdetail"))
				mSceneOrder = mLstScene.get(0).order;
			 
			// Because isFirstPlay is true, the first playScene(false) plays this index without
			// advancing it first.
			mCurrentSceneIndex = mSceneOrder;
			
			mMediaPlayer = new MediaPlayer();
	        
			initView();
			// For a prolog episode the app's first-start flag is cleared once playback begins.
			if (checkProlog()) {
				if (mShared.getFirstStart())
				mShared.setFirstStart(false);
			}
	    } else {
	    	// Leaves when the episode has no scenes; initView never runs in this case.
	    	onBackPressed();
	    } 
	}

	/**
	 * Init view
	 */
	private void initView() {		
		mVdvMain = (VideoView) findViewById(R.id.vdv_play);
		mVdvLoop = (VideoView) findViewById(R.id.vdv_play_loop);		
		// Draws the loop video's surface above the main video's surface, so showing the loop view
		// covers the ended main video.
		mVdvLoop.setZOrderMediaOverlay(true);

		mVdvLoop.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Restarts the loop video from the start each time it completes, so it plays on
				// repeat while visible.
				mVdvLoop.start();
				mVdvLoop.seekTo(0);
			}
		});
				
		mRltPlayController = (RelativeLayout) findViewById(R.id.rlt_controller_play);
		mRltPauseController = (RelativeLayout) findViewById(R.id.rlt_controller_pause);
		
		mViewController = findViewById(R.id.lnl_pause);
		mViewAutoController = findViewById(R.id.lnl_pause_auto);
		mViewVideoClick = findViewById(R.id.view_video_click);
	
		mBtnPlayPlay = (Button) findViewById(R.id.btn_play_play);
		mBtnPlayAuto = (Button) findViewById(R.id.btn_play_auto);
		mBtnPlayBack = (Button) findViewById(R.id.btn_play_back);
		mBtnPlayPrevious = (Button) findViewById(R.id.btn_play_previous);
		mBtnPlayAuto1 = (Button) findViewById(R.id.btn_play_auto_1);
		mBtnPlayNext = (Button) findViewById(R.id.btn_play_next);
		mBtnPlayBack1 = (Button) findViewById(R.id.btn_play_back_1);	

		mBtnSubtitleAuto = (ImageView)findViewById(R.id.btn_auto);
		mBtnSubtitleNext = (ImageView)findViewById(R.id.btn_next);		
		
		// check status of auto
		if (mShared.getAutoSetting()) {
			mBtnSubtitleAuto.setVisibility(View.VISIBLE);
			mBtnSubtitleNext.setVisibility(View.GONE);
		} else {
			mBtnSubtitleNext.setVisibility(View.VISIBLE);
			mBtnSubtitleAuto.setVisibility(View.GONE);
		}
		
		mImgAvatarNew = (ImageView) findViewById(R.id.img_avatar_new);
		
		mTxtNameNew = (TextView) findViewById(R.id.txt_name_new);
		mTxtNameNew.getPaint().setFakeBoldText(true); //Set text bold	

		mTxtNameOnly = (TextView) findViewById(R.id.txt_name_only);
		
		mTxtSubtitle = (Typewriter) findViewById(R.id.txt_play_subtitle);
		mTxtSubtitleTransparent = (Typewriter) findViewById(R.id.txt_play_subtitle_transparent);
		
		mRltOpacity = (RelativeLayout) findViewById(R.id.rlt_opacity);
		
		// Alpha ranges 0 to 255, so the percent setting is scaled by 2.55 and truncated, for
		// example 100 gives 255.
		mRltOpacity.getBackground().setAlpha((int)(2.55*mSettingOpacity));
		
		mRltNameAvatarNew = (RelativeLayout) findViewById(R.id.rlt_name_avatar_new);
		mRltNameOnly = (RelativeLayout) findViewById(R.id.rlt_name_only);
				
		mRltPauseController.setOnClickListener(this);
		mTxtSubtitle.setOnClickListener(this);
		mBtnPlayPlay.setOnClickListener(this);
		mBtnPlayAuto.setOnClickListener(this);
		mBtnPlayBack.setOnClickListener(this);
		mBtnPlayPrevious.setOnClickListener(this);
		mBtnPlayAuto1.setOnClickListener(this);
		mBtnPlayNext.setOnClickListener(this);
		mBtnPlayBack1.setOnClickListener(this);
		mBtnSubtitleNext.setOnClickListener(this);
		findViewById(R.id.btn_play_to_top).setOnClickListener(this);
				
		mVdvMain.setOnClickListener(this);
		mRltPlayController.setOnClickListener(this);
		mViewVideoClick.setOnClickListener(this);
		
		// The auto button's selected state is the live auto flag read by the listeners below; it
		// starts from the saved setting.
		mBtnPlayAuto.setSelected(mShared.getAutoSetting());
		
		//===== Set listener start ============= //
		mVdvMain.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Only the first preparation starts playback here; later preparations just replace
				// the stored player, since playVideo starts those itself.
				if (mMediaMain == null) {
					mVdvMain.start();
				}
				mMediaMain = mp;
				
				if (needPauseFromAppResume) {
					needPauseFromAppResume = false;
					if (mMediaMain.isPlaying()) {
						DLog.e("SimulationApp", "onPrepared mMediaMain.pause()");
						mMediaMain.pause();
					}
				}
			}
		});
		mVdvLoop.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mMediaLoop == null) {
					mVdvLoop.start();
				}
				mMediaLoop = mp;
			}
		});
		
		mVdvMain.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				DLog.e("SimulationApp", "onCompletion mVdvMain");
				// Keeps the end position so playVideo and onClick can tell that the main video has
				// run to its end.
				mCurrentVideoPosition = mp.getCurrentPosition();
				
				// check video completed
				getSceneDone(1, -1);
				
				// In auto mode, with both video and text done, the next scene plays; when the next
				// scene shares this movie and has a loop, the loop is shown first and the advance
				// waits 360 ms.
				if (mBtnPlayAuto.isSelected() && getSceneDone(0, -1) == 2) {
					// play next scene
					
					if (isMultipleSceneOneMovie) {
						if (mScene != null && mScene.movie_loop != null && mScene.movie_loop.length() > 0) {
							DLog.e("SimulationApp", "mScene.movie_loop : " + mScene.movie_loop);

							mVdvLoop.setVisibility(View.VISIBLE);
							mVdvLoop.requestFocus();
							mVdvLoop.start();
							
							mVdvMain.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									playScene(false);
								}
							}, 360);
						} else {
							playScene(false);
						}
					} else {
						playScene(false);
					}
				} else {
					if (mScene != null && mScene.movie_loop != null && mScene.movie_loop.length() > 0) {
						DLog.e("SimulationApp", "mScene.movie_loop : " + mScene.movie_loop);

						mVdvLoop.setVisibility(View.VISIBLE);
						mVdvLoop.requestFocus();
						mVdvLoop.start();
					}
				}
			}
		});
		
		// Fires when the subtitle has typed its last character; it marks the text done and starts
		// the blinking next button.
		TextTypeListener mTextTypeListener = new TextTypeListener() {
			
			@Override
			public void textTypeDone() {
				DLog.e("subtitle text", "done texxt");
				
				// check text completed
				getSceneDone(1, -1);
				
				setAnimation();
				mBtnSubtitleNext.setVisibility(mBtnPlayAuto.isSelected() ? View.GONE : View.VISIBLE);
				if (mBtnPlayAuto.isSelected()) {
					
					if (getSceneDone(0, -1) == 2) {
						DLog.e("subtitle text", "isSceneDone == 2");
						playScene(false);
					} else  {
						
						// In auto mode with the video still running, the advance happens anyway
						// when the next scene uses the same main and loop movie, because that
						// video keeps playing across the scene change.
						if (mCurrentSceneIndex < mLstScene.size()) {
							int nextScene = getNextSceneOrder();
							SceneObject scene = mLstScene.get(nextScene - 1);
							
							if (scene.movie_loop.equals(mScene.movie_loop) && scene.movie_path.equals(mScene.movie_path)) {
								DLog.e("subtitle text", "isSceneDone == 1 and multi");
								playScene(false);
							}
						}
					}
				}
			}
		};
		mTxtSubtitle.setTextTypeListener(mTextTypeListener);
		
        // During the first reading of the prolog the button that jumps to the top screen is
        // disabled.
        if (checkProlog() && mShared.getFirstReadProlog()){
            findViewById(R.id.btn_play_to_top).setEnabled(false);
        }
	}	
	
	private void initVibrate() {
		if (mVibrate != null)
			mVibrate.cancelVibrate();
		
		mVibrate = null;
		mVibrate = new Vibrate(this);
		// Vibration values are stored as strings and parsed here, so a non-numeric value throws
		// NumberFormatException.
		mVibrate.setStartOffset(Long.parseLong(mScene.vibration_activate));
		mVibrate.setDuration(Long.parseLong(mScene.vibration_second));
		mVibrate.setRepeatTimes(Integer.parseInt(mScene.vibration_repeat));
		mVibrate.setInterval(Long.parseLong(mScene.vibration_interval));
		
		// A repeat of "-1" selects infinite repeat, and any other count a limited one.
		if (mScene.vibration_repeat.equals("-1")) {
			mVibrate.setRepeatType(Vibrate.VIBRATE_REPEAT_INFINITY);
		} else {
			mVibrate.setRepeatType(Vibrate.VIBRATE_REPEAT_LIMIT);
		}
		
		DLog.e("vibrate status", " active " + mScene.vibration_activate
				+ ", second " + mScene.vibration_second
				+ ", interval " + mScene.vibration_interval
				+ ", repeat  " + mScene.vibration_repeat
				);
	}
	
	private void initSoundEffect() {
		DLog.e("Sound effect status", mScene.sound_effect + "__" + mScene.sound_effect_activate);
		if (mSoundEffect != null) 
			mSoundEffect.destroy();
		// Each scene gets a fresh sound effect built from its own effect name and activation
		// value; the previous one is destroyed first.
		mSoundEffect = new SoundEffect(this, mScene.sound_effect, mScene.sound_effect_activate);
	}
	
	/**
	 * With isResume false this chooses one of three paths: show the answer list, record a
	 * confirmed answer and move on, or load the next scene; with isResume true it only restarts
	 * the current scene's media from the saved positions.
	 */
	private void playScene(boolean isResume) {
		boolean notPlayText = false;
		if (!isResume) {
			// Answers are pending, so the list is shown and typing is skipped, leaving the
			// previous subtitle in place.
			if (mContentType == 0
		    		 && mScene != null
		    		 && mContentTypeAnswer == 0) {
		    	 showAnswerSelection();
		    	 notPlayText = true;
		     } else if (mContentType == 0
		    		 && mScene != null
		    		 && mContentTypeAnswer != 0
		    		 && mContentTypeAnswer != -1) {
		    	 
			     // An answer 1 to 3 was confirmed: one history row holds the heroine's answer
			     // (content_type 1) and a second holds the speaker's reply (content_type 2).
			     mContentType = 1;
			     
			     int history_id = mDBUtils.getHistoryId(mCharacterId, mEpisodeId);
			     
				HistoryDetailObject historyDetail = new HistoryDetailObject();
				historyDetail.history_id = history_id;
				historyDetail.character_name = "#hiroin#";
				String answer = "";
				switch (mContentTypeAnswer) {
				case 1:
					answer = mScene.answer_a;
					break;
					
				case 2:
					answer = mScene.answer_b;
					break;
					
				case 3:
					answer = mScene.answer_c;
					break;

				default:
					break;
				}
				historyDetail.content = answer;
				historyDetail.content_type = mContentType;
				historyDetail.order = mCurrentSceneIndex;
				mDBUtils.insertHistoryDetail(historyDetail);
				
				mContentType = 2;
				HistoryDetailObject historyDetail1 = new HistoryDetailObject();
				historyDetail1.history_id = history_id;
				historyDetail1.character_name = mScene.speaker_name;
				String answerRe = "";
				switch (mContentTypeAnswer) {
				case 1:
					answerRe = mScene.answer_a_re;
					// The chosen branch decides the next scene, overriding the scene's default
					// next_scene.
					mContentTypeAnswerSceneId = mScene.next_scene_a;
					break;
					
				case 2:
					answerRe = mScene.answer_b_re;
					mContentTypeAnswerSceneId = mScene.next_scene_b;
					break;
					
				case 3:
					answerRe = mScene.answer_c_re;
					mContentTypeAnswerSceneId = mScene.next_scene_c;
					break;

				default:
					break;
				}
				historyDetail1.content = answerRe;
				historyDetail1.content_type = mContentType;
				historyDetail1.order = mCurrentSceneIndex;
				mDBUtils.insertHistoryDetail(historyDetail1);
				
				mCurrentTextPosition = 0;
				mCurrentSpeech = getRealString(answerRe);
				// With mContentType now 2, this recursive call falls into the final branch and
				// loads the scene that the chosen branch points to.
				playScene(false);
				
				return;
		     } else {
		    	// Every fifth advance stores the position, so a crash loses at most a few scenes.
		    	mSaveSceneCount ++;
			    if (mSaveSceneCount == 5) {
					DLog.e("Sve scene order by 5", "save");
					saveScene();
					mSaveSceneCount = 0;
				}
			    mContentType = 0;
			    
				// A new scene starts with nothing finished.
				getSceneDone(0, 0);
				
			    // The first call plays the index set in onCreate; every later call moves to the
			    // next order from getNextSceneOrder.
			    if (!isFirstPlay)
			    	mCurrentSceneIndex = getNextSceneOrder();
				
					isFirstPlay = false;
					
				    // An index outside the list ends the episode; music stops and the screen hands
				    // over to another activity.
				    if (mCurrentSceneIndex < 1 || mCurrentSceneIndex > mLstScene.size()) {
				    	stopMusic();
				    	
				    	if (checkProlog()) {
				    		int mTotalEpisodeProlog = mShared.getTotalEpisodeProlog();
				    		DLog.e("total episode " + mTotalEpisodeProlog, "episode current" + mEpisodeId);
				    		// Prolog episodes end here: with a total of 3 and episode "2" the
				    		// popup offers episode 3, with episode "3" the prolog is marked
				    		// finished and the first character's detail opens, and with a total of
				    		// 0 neither happens.
				    		if (mTotalEpisodeProlog > 0 && mTotalEpisodeProlog > Integer.parseInt(mEpisodeId)) {
				    			String ok = getResources().getString(R.string.popup_btn_download_next_prolog);
				    			String title = getResources().getString(R.string.popup_txt_title_confirm);
				    			String detail = getResources().getString(R.string.popup_txt_download_next_prolog);
				    			String addDetail = getResources().getString(R.string.popup_txt_firststart_additional_detail);
				    			
				    			showSuggestReadNextPrologDialog(new String[] { ok, title, detail, addDetail }, new MyPopupCallBack() {
				    				
				    				@Override
				    				public void ok(String[] s) {
				    				}
				    				
				    				@Override
				    				public void ok() {
				    					// The next prolog episode is requested as character 0,
				    					// type 0 and already bought, so handleEpisodeVersion takes
				    					// its prolog path and no purchase prompt appears.
				    					BuyingEpisodeObject episodeObj = new BuyingEpisodeObject();
				    					episodeObj.character_id = 0;
				    					episodeObj.episode = Integer.parseInt(mEpisodeId) + 1;
				    					episodeObj.type_scene = 0;
				    					episodeObj.is_bought = true;
				    					DLog.e("episode version", "click handle");
				    					checkEpisodeVersion(episodeObj);
				    				}
				    				
				    				@Override
				    				public void cancel() {
				    				}
				    			}, true);
				    		} else if (mTotalEpisodeProlog > 0 && mTotalEpisodeProlog == Integer.parseInt(mEpisodeId)) {
				    			mShared.savePrologStatus("1");
				    			CharacterObject firstCharacter = mDBUtils.selectFirstCharacter();
				    			Intent i = new Intent(this, CharacterDetailActivity.class);
				    			i.putExtra("characterid", firstCharacter.character_id);
				    			i.putExtra("characterimage", firstCharacter.story_image);
				    			if (firstCharacter.story_name != null && !firstCharacter.story_name.equals("")) {
				    				i.putExtra("charactername", firstCharacter.story_name);
				    			} else {
				    				i.putExtra("charactername", firstCharacter.first_name + firstCharacter.last_name);
				    			}
				    			i.putExtra("parentactivity", getClass().getSimpleName());
				    			i.putExtra("typesccene", mTypesceneId);
				    			startActivity(i);
				    		}
				    		
				    		try {
				    			SimulationApplication.getSinglePreviousActivity();
				    		} catch (Exception e1) {
				    			e1.printStackTrace();
				    		}
				    		return;
				    	}
				    	
				    	// Ordinary episodes report the finish to the server, then open the detail
				    	// screen of the character just read.
				    	setEpisodePlayFinish();
				    	CharacterObject readCharacter = mDBUtils.selectCharacter(mCharacterId);
				    	Intent i = new Intent(this, CharacterDetailActivity.class);
				    	i.putExtra("characterid", readCharacter.character_id);
				    	i.putExtra("parentactivity", getClass().getSimpleName());
				    	i.putExtra("characterimage", readCharacter.story_image);
				    	if (readCharacter.story_name != null && !readCharacter.story_name.equals("")) {
				    		i.putExtra("charactername", readCharacter.story_name);
				    	} else {
				    		i.putExtra("charactername", readCharacter.first_name + readCharacter.last_name);
				    	}
				    	i.putExtra("episode", mEpisodeId);
				    	i.putExtra("typesccene", mTypesceneId);
				    	startActivity(i);
				    	
				    	try {
				    		SimulationApplication.getSinglePreviousActivity();
				    	} catch (Exception e1) {
				    		e1.printStackTrace();
				    	}
				    	return;
				    }
				    
					isMultipleSceneOneMovie = false;
					// The previous scene is kept only to compare movies with the scene being
					// loaded.
					SceneObject previousScene = mScene;
				    mScene = mLstScene.get(mCurrentSceneIndex - 1);
	
				    // check answer
				    if (mScene.answer_a.equals("") && mScene.answer_b.equals("") && mScene.answer_c.equals("")) {
				    	mContentTypeAnswer = -1;
				    } else {
				    	mContentTypeAnswer = 0;
				    }
				    
				    // A scene after the first that repeats the previous main and loop movie keeps
				    // the running video; its video part counts as already done, so only the text
				    // must finish.
				    if (mCurrentSceneIndex > 1 && previousScene != null && mMediaMain != null) {
				    	if (mScene.movie_path.equals(previousScene.movie_path)
				    			&& mScene.movie_loop.equals(previousScene.movie_loop)) {
				    		isMultipleSceneOneMovie = true;
				    		
				    		getSceneDone(0, 1);
				    	}
				    }
				    
				    // With a new movie the loop view is hidden 360 ms later, giving the new main
				    // video time to start underneath.
				    if (!isMultipleSceneOneMovie) {
						mVdvLoop.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mVdvLoop.setVisibility(View.GONE);
							}
						}, 360);
				    }
	
				    DLog.e("play scene order", mScene.order + "");
	
				    //======== Init some properties ============= //
				    initVibrate();
					initSoundEffect();
					
					// The speech is prepared now, since getRealString reads mScene.quote and lays
					// the text out to fit two lines.
					mCurrentSpeech = getRealString(mScene.speech_content);
					
				    DLog.e("play scene order", mScene.type_character_name + "/" + mScene.speaker_name.replace("#hiroin#", mUserName) + "/" + mScene.speaker_name);
				    
				    // Reset position of audio, video, text
				    mCurrentAudioPosition = 0;
				    mCurrentVideoPosition = 0;
				    mCurrentTextPosition = 0;
				    
					// This type shows the scene's own avatar. Other types use the shared speaker
					// image when one is set, and the name alone when not.
					if (mScene.type_character_name == SceneObject.TYPE_CHARACTER_NAME) {
						mTxtNameNew.setText(mScene.speaker_name.replace("#hiroin#", mUserName));
						Bitmap b = BitmapFactory.decodeFile(Utils.getImagePath(this, mScene.speaker_avatar));
						mImgAvatarNew.setImageBitmap(Utils.getAvatarBitmap(b));
						mRltNameAvatarNew.setVisibility(View.VISIBLE);
						mRltNameOnly.setVisibility(View.GONE);
					} else {
						if (!mScene.speaker_name.equals("") 
								&& mScene.speaker_name != null
								&& !mShared.getImgCommonSpeaker().equals("")) {
							mTxtNameNew.setText(mScene.speaker_name.replace("#hiroin#", mUserName));
							Bitmap b = BitmapFactory.decodeFile(Utils.getImagePath(this, mShared.getImgCommonSpeaker()));
							mImgAvatarNew.setImageBitmap(Utils.getAvatarBitmap(b));
							mRltNameAvatarNew.setVisibility(View.VISIBLE);
							mRltNameOnly.setVisibility(View.GONE);
						} else {
							mTxtNameOnly.setText(mScene.speaker_name.replace("#hiroin#", mUserName));
							mRltNameAvatarNew.setVisibility(View.GONE);						
							mRltNameOnly.setVisibility(View.VISIBLE);
						}
					}
						
					// Every loaded scene adds a history row of type 0 holding the raw speech, with
					// the placeholder name unreplaced.
					int history_id = mDBUtils.getHistoryId(mCharacterId, mEpisodeId);
	
					HistoryDetailObject historyDetail = new HistoryDetailObject();
					historyDetail.history_id = history_id;
					historyDetail.character_name = mScene.speaker_name;
					historyDetail.content = mScene.speech_content;
					historyDetail.content_type = 0;
					historyDetail.order = mCurrentSceneIndex;
					mDBUtils.insertHistoryDetail(historyDetail);
						
					// Default branch target; a confirmed answer later replaces it.
					mContentTypeAnswerSceneId = mScene.next_scene;
		     }
		}
		
		// A null scene here means nothing was ever loaded, so the screen closes.
		if (mScene == null) {
			stopMusic();
			closeScreen();
		} else {
			// video
			playVideo(isResume);
			
			//music
			setMusicAndPlay();

			// When the answer list is showing, no new text is typed.
			if (!notPlayText) {
				// text
				playText();	
			}
			
			// vibrate
			handleVibrate();
			
			// sound effect
			playSoundEffect();
			
			// From now on a focus gain resumes this scene instead of loading another.
			isResumePlay = true;
		}
	}
	
	/**
	 * Asks the server for an episode's version; mAPICode and mEpisodeVersion are kept so retry()
	 * can repeat the same request after the failure dialog.
	 */
	private void checkEpisodeVersion(final BuyingEpisodeObject episode) {
		mAPICode = API_GET_VERSION_EPISODE;
		mEpisodeVersion = episode;

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("key_id", "YOUR_API_KEY_ID");
		data.put("device_id", Utils.getDeviceId(this));
		data.put("version_name", "1.0");
		data.put("character_id", String.valueOf(episode.character_id));
		data.put("type_scene", String.valueOf(episode.type_scene));
		data.put("episode", String.valueOf(episode.episode));
		
		DLog.e("episode version", "start handle");
		Utils.LoadJSON(this, data, ConstantsUtil.URL_API_GET_VERSION_EPISODE, new APICallBack() {
			
			@Override
			public void uiStart() {			}
			
			@Override
			public void uiEnd() {			}
			
			@Override
			public void success(String successString, int type) {
				// A maintenance or banned response stops here; any other success clears the retry
				// counter.
				if (!checkMaintainAndBanned(successString)) {
					mRetryAPI = 0;
					handleEpisodeVersion(successString, episode);
				}
			}

			@Override
			public void fail(String failString) {
			}

			@Override
			public void networkFail() {
				DLog.e("api retry", mRetryAPI + "");
				// Starting from 0, failures 1 to 3 retry at once and the fourth shows the dialog;
				// the counter then restarts at 1, so later rounds allow three more attempts.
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
					checkEpisodeVersion(episode);
				}
			}
		});
	}
	
	/**
	 * Decides whether the requested episode can be played as stored, must be downloaded, or needs
	 * a purchase check, based on the version sent back.
	 */
	private void handleEpisodeVersion(String jsonString, BuyingEpisodeObject episode) {
		JSONUtils.getResponseString(jsonString);
		String version = JSONUtils.getVersion(jsonString);
		
		// A version of "-1" ends handling with no action.
		if (version.equals("-1")) {
			return;
		}
		
		// When the stored copy matches (check returns 0) and the episode is downloaded, it plays
		// directly.
		if (mDBUtils.checkVersionEpisode(episode.character_id, episode.episode, version) == 0 
				&& mDBUtils.isEpisodeDownloaded(episode.character_id + "", episode.episode + "")) {

			playEpisode(episode.character_id + "", episode.episode + "", episode.type_scene + "");
		} else {
			// Prolog requests save the prolog episode count from the response before downloading;
			// other episodes go through the purchase check.
			if (episode.character_id == 0 && episode.type_scene == 0) {
				int numberEpisode = Integer.parseInt(getNumberPrologEpisode(jsonString));
				DLog.e("episode version", "go to save " + numberEpisode);
				if (numberEpisode > 0) {
					mShared.saveNumberEpisodeProlog(numberEpisode);
					DLog.e("episode version", "save");
				} else {
					DLog.e("episode version", "none");
				}
				
				// When the version check returns 1 the download restarts from episode 1 instead of
				// the requested one.
				if(mDBUtils.checkVersionEpisode(episode.character_id, episode.episode, version) == 1){
					episode.episode = 1;
				}
				
				downloadEpisode(String.valueOf(episode.character_id), String.valueOf(episode.episode), String.valueOf(episode.type_scene));
			} else {
				checkDowload(episode);
			}
		}
	}
	
	/**
	 * Falls back to "1" when the response lacks the key or cannot be parsed; the caller parses the
	 * result as an integer.
	 */
	public static String getNumberPrologEpisode(String json) {
		String value = "1";
		try {
			JSONObject obj = JSONUtils.getResponseObject(json);
			if (obj.has("number_episode_prolog")) value = obj.getString("number_episode_prolog");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;

	}
	
	/**
	 * Starts a new play screen for the episode; when mIsPlayBegin is set the episode's history
	 * details are deleted and the "characterdetail" parent makes onCreate start from the first
	 * scene.
	 */
	private void playEpisode(String characterId, String episode, String typeScene) {
		Intent i = new Intent(this, PlayActivity.class);
		i.putExtra("characterid", characterId);
		i.putExtra("episode", episode);
		i.putExtra("typesccene", typeScene);
		if (mIsPlayBegin) {
			mDBUtils.DeleteHistoryDetail(episode, characterId);
			i.putExtra("parentactivity", "characterdetail");
		}
		startActivity(i);
	}
	
	protected void checkDowload(final BuyingEpisodeObject episode) {
		mPrice = episode.need_ticket_total;
		// An unbought episode with a price other than -1 asks for confirmation before buying;
		// anything else downloads right away.
		if (!episode.is_bought && episode.need_ticket_total != -1) {
			String ok = getResources().getString(R.string.popup_btn_yes);
			String cancel = getResources().getString(R.string.popup_btn_no);
			String title = getResources().getString(R.string.popup_txt_title_confirm);
			String detail = String.format(getResources().getString(R.string.popup_txt_episode_price), episode.need_ticket_total);

			showYesNoDialog(new String[] { ok, cancel, title, detail }, new MyPopupCallBack() {

				@Override
				public void ok(String[] s) {
				}

				@Override
				public void ok() {
					buyEpisode(episode.character_id, episode.type_scene, episode.episode);
				}

				@Override
				public void cancel() {
				}
			});
		} else {
			downloadEpisode(episode.character_id + "",
					episode.episode + "",
					episode.type_scene + "");
		}
	}
	
	/**
	 * Shows a popup with one button on the UI thread; the four strings are the button label,
	 * title, detail and extra detail, in that order.
	 */
	private void showSuggestReadNextPrologDialog(final String[] resources, final MyPopupCallBack callback, final boolean isNeedAddDetail) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				PopupOnlyButtonView pop = new PopupOnlyButtonView(PlayActivity.this, true,
						true);
				pop.setType(PopupOnlyButtonView.POPUP_TYPE_OK_);
				
				String ok = resources[0];
				String title = resources[1];
				String detail = resources[2];
				String addDetail = resources[3];
				
				pop.setText(ok, "", title, detail, addDetail);
				pop.setCallBack(callback);
				pop.attachToParent((RelativeLayout) findViewById(R.id.rlt_root));
				// An empty click listener makes the popup consume taps so they do not reach the
				// play controls underneath.
				pop.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				Effects.getInstance().soundTouch(Effects.SOUND_BACK_POPUP, PlayActivity.this); 
			}
		});
	}

	/**
	 * Tells the server that this episode was played to the end; the parsed result is not used, and
	 * network failures retry with the same limit of four as checkEpisodeVersion.
	 */
	private void setEpisodePlayFinish() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("key_id", "YOUR_API_KEY_ID");
		data.put("device_id", Utils.getDeviceId(this));
		data.put("version_name", "1.0");
		data.put("character_id", mCharacterId + "");
		data.put("episode", mEpisodeId);
	 		
		Utils.LoadJSON(this, data, ConstantsUtil.URL_API_SET_PLAY_FINISH_EPISODE,
				new APICallBack() {
			
			@Override
			public void uiStart() {
			}
			
			@Override
			public void uiEnd() {
			}
			
			@Override
			public void success(String successString, int type) {
				if (!checkMaintainAndBanned(successString)) {
					mRetryAPI = 0;
					String res = JSONUtils.getResponseString(successString);
					try {
						JSONObject obj = new JSONObject(res);
						obj.getString("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void networkFail() {
				mRetryAPI++;
				if(mRetryAPI >= 4){
		    		runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mRetryAPI = 1;
				    		showYesNoDialog(null, callbackEmpty);
						}
					});
		    	} else {
		    		setEpisodePlayFinish();
		    	}
			}
			
			@Override
			public void fail(String failString) {
				
			}
		});
	}
	
	private void closeScreen() {
		onBackPressed();
	}

	/**
	 * Saves the video, audio and text positions and pauses vibration and sound effect, so
	 * playScene(true) can continue from them.
	 */
	private void pauseScene() {
		pauseVideo();
		pauseMusic();
		pauseText();
		pauseVibrate();
		pauseSoundEffect();
	}
	
	private void pauseVibrate() {
		if (mVibrate != null)
			mVibrate.pauseVibrate();
	}
	
	private void pauseSoundEffect() {
		if (mSoundEffect != null)
			mSoundEffect.pause();
	}
	
	private void playVideo(boolean isResume) {		
		// Resume path: the main video restarts only if it was prepared and is visible, from the
		// saved position.
		if (isResume) {
			if (mMediaMain != null 
					&& mVdvMain.getVisibility() == View.VISIBLE) {
				DLog.e("SimulationApp", "mVdvMain.start()");
				mVdvMain.seekTo(mCurrentVideoPosition);
				mVdvMain.start();
				// Any exception from preparing the already prepared player is ignored.
				try {
					if (mMediaMain != null) {
						mMediaMain.prepareAsync();
					}
				} catch (Exception e) {
				}
				
				// A main video that had already ended, or is covered by the loop, is paused again
				// so only the loop plays.
				if (mCurrentVideoPosition >= mVdvMain.getDuration()
						|| mVdvLoop.getVisibility() == View.VISIBLE) {
					mVdvMain.pause();
				}
			}
			
			//loop video
			if (mMediaLoop != null && mVdvLoop.getVisibility() == View.VISIBLE) {
				DLog.e("SimulationApp", "mVdvLoop.start()");
				mVdvLoop.start();
			}
		} else {
			// next
			if (isMultipleSceneOneMovie && mMediaMain != null) {

				// Same movie as the last scene: the main video is restarted only if it is stopped
				// before its end and the loop is not covering it.
				if (mCurrentVideoPosition < mVdvMain.getDuration()) {
					if (!mVdvMain.isPlaying() && mVdvLoop.getVisibility() != View.VISIBLE) { 
						DLog.e("SimulationApp", "!mVdvMain.isPlaying() mVdvMain.start() : " + mScene.movie_path);
						DLog.e("SimulationApp", "!mVdvMain.isPlaying() mCurrentVideoPosition : " + mCurrentVideoPosition);
						DLog.e("SimulationApp", "!mVdvMain.isPlaying() mVdvMain.getDuration() : " + mVdvMain.getDuration());
						
						mVdvMain.start();
					}
				} else {
				// main video ended, so resume the loop if it is visible
					if (mVdvLoop.getVisibility() == View.VISIBLE) {
						mVdvLoop.start();
					}
				}
			} else {
				DLog.e("SimulationApp", "mVdvMain.start() : " + mScene.movie_path);
				DLog.e("movieloop", mScene.movie_path);
				// A new movie loads at the saved position, which is 0 for a newly loaded scene.
				mVdvMain.setVideoURI(Utils.getImageUri(this, mScene.movie_path));
				mVdvMain.requestFocus();
				if (mMediaMain == null) {
					mVdvMain.start();
				} else {
					mVdvMain.start();
				}
				mVdvMain.seekTo(mCurrentVideoPosition);
				
				if (mScene.movie_loop != null && mScene.movie_loop.length() > 0) {
					final String movie_loop = mScene.movie_loop;
					DLog.e("movieloop", movie_loop);
					// The loop video's source is set 480 ms later, after the main video has
					// started loading; its prepared listener then starts it.
					mVdvMain.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mVdvLoop.setVideoURI(Utils.getImageUri(PlayActivity.this, movie_loop));
						}
					}, 480);
				}
			}
		}
		
		// handle error
		mVdvMain.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				DLog.e("videoerror", "main " + what + "/" + mScene.movie_path);
				// When the media server died, the source is reloaded at the saved position.
				// Returning true keeps VideoView from showing its own error dialog.
				if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					mVdvMain.setVideoURI(Utils.getImageUri(PlayActivity.this, mScene.movie_path));
					mVdvMain.requestFocus();
					if (mMediaMain == null) {
						mVdvMain.start();
					} else {
						mVdvMain.start();
					}
					mVdvMain.seekTo(mCurrentVideoPosition);
				}
				return true;
			}
		});
		mVdvLoop.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				DLog.e("videoerror", "loop " + what + "/" + mScene.movie_loop);
				if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					mVdvLoop.setVideoURI(Utils.getImageUri(PlayActivity.this, mScene.movie_loop));
					if (mCurrentVideoPosition < mVdvMain.getDuration()) {
						if (!mVdvMain.isPlaying() && mVdvLoop.getVisibility() != View.VISIBLE) { 
							DLog.e("SimulationApp", "!mVdvMain.isPlaying() mVdvMain.start() : " + mScene.movie_path);
							DLog.e("SimulationApp", "!mVdvMain.isPlaying() mCurrentVideoPosition : " + mCurrentVideoPosition);
							DLog.e("SimulationApp", "!mVdvMain.isPlaying() mVdvMain.getDuration() : " + mVdvMain.getDuration());
							
							mVdvMain.start();
						}
					} else {
					// main video ended, so resume the loop if it is visible
						if (mVdvLoop.getVisibility() == View.VISIBLE) {
							mVdvLoop.start();
						}
					}
				}
				return true;
			}
		});
		
		// If the pause menu is open while media is set up, both videos are held paused.
		if (mRltPauseController.getVisibility() == View.VISIBLE) {
			mVdvMain.pause();
			mVdvLoop.pause();
		}
	}
	
	private void pauseVideo() {
		if (mVdvMain != null) {
			// Before the main player is prepared there is no position to save, so the main video
			// is left alone.
			if (mMediaMain == null)	return;
			try {
				mCurrentVideoPosition = mVdvMain.getCurrentPosition(); 
				mVdvMain.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (mMediaLoop != null && mVdvLoop.getVisibility() == View.VISIBLE) {
			mVdvLoop.pause();
		}
	}

	@Override
	public synchronized void onClick(View v) {
		// Taps are ignored while ClickUtil blocks clicks or before any scene has loaded.
		if (!ClickUtil.getInstance(this).clickAction() || mScene == null)
			return;
		
		boolean isKeepClick = false;
		
		switch (v.getId()) {
		
			case R.id.view_video_click:
				// Tapping the video area opens the pause menu when it is hidden and closes it
				// otherwise.
				if (mRltPauseController.getVisibility() == View.GONE) {
					showMenu();
				} else {
					clickSound();
					hideMenu();
				}
				break;
	
			case R.id.txt_play_subtitle:
			case R.id.btn_next:
				
				// In auto mode scenes advance by themselves, so manual taps on the subtitle do
				// nothing.
				if (mBtnPlayAuto.isSelected()) return;
				
				// A first tap while text is still typing shows the whole text; once it is complete
				// a tap moves to the next scene.
				if (mTxtSubtitle.isEndWord()) {
					// play next video
					
					if (isMultipleSceneOneMovie) {
						if (mScene != null && mScene.movie_loop != null && mScene.movie_loop.length() > 0) {
							// When the main video has already ended on a shared movie, the loop is
							// shown and the advance waits 360 ms, matching the auto path in the
							// completion listener.
							if (mCurrentVideoPosition >= mVdvMain.getDuration()) {
								DLog.e("SimulationApp", "mScene.movie_loop : " + mScene.movie_loop);
								
								mVdvLoop.setVisibility(View.VISIBLE);
								mVdvLoop.requestFocus();
								mVdvLoop.start();
								
								mVdvMain.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										playScene(false);
									}
								}, 360);
								return;
							}
						}
						
						playScene(false);
					} else {
						playScene(false);
					}
				} else {
					mTxtSubtitle.showAllText();
				}
				
				break;
			case R.id.btn_play_to_top:
				backToTop();
				break;
				
			case R.id.btn_play_auto:
				clickSound();
				// Toggling auto swaps the auto and next icons and saves the choice as the new
				// setting.
				mBtnPlayAuto.setSelected(!mBtnPlayAuto.isSelected());
				mBtnSubtitleAuto.setVisibility(mBtnPlayAuto.isSelected() ? View.VISIBLE : View.GONE);
				mBtnSubtitleNext.setVisibility(mBtnPlayAuto.isSelected() ? View.GONE : View.VISIBLE);
				mShared.saveAuto(mBtnPlayAuto.isSelected());
				break;
				
			case R.id.btn_play_back:
				clickSound();
				stopMusic();
				// Music is stopped before the history view opens; this case also leaves the click
				// lock in place.
				showHistory();
				break;
				
			case R.id.btn_play_play:
				clickSound();
				hideMenu();
				break;
				
			case R.id.btn_play_previous:
				clickSound();
				// The previous and next buttons only change their selection and the subtitle
				// button's image.
				mBtnPlayPrevious.setSelected(true);
				mBtnPlayNext.setSelected(false);
				mBtnSubtitleNext.setBackgroundResource(R.drawable.btn_subtitle_previous_selector);
				break;
				
			case R.id.btn_play_auto_1:
				clickSound();
				mBtnPlayAuto1.setSelected(!mBtnPlayAuto1.isSelected());
				mBtnSubtitleAuto.setVisibility(mBtnPlayAuto1.isSelected() ? View.VISIBLE : View.GONE);
				mBtnSubtitleNext.setVisibility(mBtnPlayAuto1.isSelected() ? View.GONE : View.VISIBLE);
				
				break;
				
			case R.id.btn_play_next:
				clickSound();
				mBtnPlayPrevious.setSelected(false);
				mBtnPlayNext.setSelected(true);
				mBtnSubtitleNext.setBackgroundResource(R.drawable.btn_subtitle_next_selector);
				break;
				
			case R.id.btn_play_back_1:
				clickSound();

				mViewController.setVisibility(View.VISIBLE);
				mViewAutoController.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		
		// Every case except the history button releases the click lock taken by ClickUtil at the
		// top.
		if (v.getId() != R.id.btn_play_back && !isKeepClick) {
			ClickUtil.getInstance(this).enableClick();
		}
	}
	
	private void backToTop() {

		Intent ite = new Intent(PlayActivity.this, TopActivity.class);
		startActivity(ite);
	}
		
	
	/**
	 * Shows the pause controls, hides the history view and pauses every part of the scene.
	 */
	public void showMenu() {
		findViewById(R.id.lnl_pause).setVisibility(View.VISIBLE);
		
		findViewById(R.id.rl_history_view).setVisibility(View.GONE);
		mRltPauseController.setVisibility(View.VISIBLE);
		mRltPlayController.setVisibility(View.GONE);
		
		pauseScene();
	}
	
	private void hideMenu() {
		mRltPauseController.setVisibility(View.GONE);
		mRltPlayController.setVisibility(View.VISIBLE);
		
		// A scene not fully done resumes; a finished scene advances in auto mode and otherwise
		// only resumes its media.
		if (getSceneDone(0, -1) < 2){
			playScene(true);
		} else {
			if (mShared.getAutoSetting()) {
				playScene(false);
			} else {
				playScene(true);
			}		
		}
	}

	private void clickSound() {
		Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
	}
	
	private void playText() {
		mSpeech = mShared.getTextSetting();
		// The typing delay falls as the text speed setting rises; with 15 it is (60 - 15 - 10) * 5
		// / 2 = 87 in integer math.
		mTxtSubtitle.setCharacterDelay((60 - mSpeech - 10) * 5/2);
		mTxtSubtitle.setStartIndex(mCurrentTextPosition);

		mTxtSubtitle.setQuote(mScene.quote != 4);
		
		mTxtSubtitle.animateText(mCurrentSpeech);
		
		cancelTimer();
		mBtnSubtitleNext.clearAnimation();
		mBtnSubtitleNext.setVisibility(View.GONE);
		// When the text is already complete, such as on a resume at its end, the next button and
		// its blink are shown at once.
		if (mTxtSubtitle.isEndWord()) {
			mBtnSubtitleNext.setVisibility(mBtnPlayAuto.isSelected() ? View.GONE : View.VISIBLE);
			setAnimation();
		}
	}
	
	/**
	 * Keeps how many characters were typed so playText can restart from that index.
	 */
	private void pauseText() {
		mCurrentTextPosition = mTxtSubtitle.getTextPosition();
	}
	
	private void handleVibrate() {
		mVibrate.vibrate();
	}
	
	private void playSoundEffect() {
		mSoundEffect.play();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Each time the window regains focus, after 120 ms and only if the pause menu is
			// hidden, the subtitle height is fixed and the scene plays or resumes.
			mVdvMain.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mRltPauseController.getVisibility() == View.GONE) {
						setTextHeight();
						playScene(isResumePlay);
					}
				}
			}, 120);
		}
	}
	
	/**
	 * Turns raw speech into the text to type: the opening quote goes into its own view, the
	 * placeholder name becomes the user's name, and text longer than two lines is cut to fit the
	 * second line plus the closing character.
	 */
	private String getRealString(String text) {
		TextView txtQuoue = (TextView)findViewById(R.id.txt_quote); 
		if (txtQuoue == null)
			return "";
		txtQuoue.setVisibility(View.GONE);
		
		if (text.length() == 0)	return text;
		
		// For plain scenes with quote type 1, 2 or 3 the matching bracket is shown in the quote
		// view and the first character of the text is dropped; quote type 4 keeps the text as it
		// is.
		if ((mContentTypeAnswer == 0 || mContentTypeAnswer == -1) && mScene.quote != 4) {
			switch (mScene.quote) {
			case 1:
				txtQuoue.setText("「");
				break;
				
			case 2:
				txtQuoue.setText("（");

				break;
				
			case 3:
				txtQuoue.setText("『");
				break;

			default:
				break;
			}
			txtQuoue.setVisibility(View.VISIBLE);
			text = text.substring(1);
		}

		String s;
		
		// The last character is kept as the closing quote so it can be added back after any cut.
		String endQuote = text.substring(text.length() - 1, text.length());
		text = text.replace("#hiroin#", mUserName);
		mTxtSubtitleTransparent.setText(text);

		// Text that fits on one line after layout in the hidden copy is returned whole.
		if (mTxtSubtitleTransparent.getLayout().getLineCount()<2)
			return text;
		int start = mTxtSubtitleTransparent.getLayout().getLineStart(1);
		int end = mTxtSubtitleTransparent.getLayout().getLineEnd(1);

		s = text.substring(start, end) + endQuote;
		Paint paint = mTxtSubtitleTransparent.getPaint();
		float textWidth = paint.measureText(s);
		
		// Width limit of 990 scaled by the screen rate from CorrectSizeUtil.
		int maxWidth = (int) (990 * mCorrectSize.getScreenRate());

		// Characters are removed from the end of the second line until that line plus the closing
		// quote fits the width.
		while (textWidth > maxWidth) {
            --end;
			s = text.substring(start, end) + endQuote;
			textWidth = paint.measureText(s);
		}

		// The text is cut at the fitted end, a trailing newline is dropped and the closing quote
		// is added back if it is not already last.
		text = mTxtSubtitleTransparent.getText().toString().substring(0, end);
        if (text.substring(text.length() - 1, text.length()).equals("\n")){
            text = text.substring(0, text.length() - 1);
        }
        if (!text.substring(text.length() - 1, text.length()).equals(endQuote))
            text += endQuote;
		mTxtSubtitleTransparent.setText("");
		
		return text;
	}
	
	/**
	 * Gives the visible subtitle the height the hidden copy takes with two lines of sample text,
	 * so the subtitle box is always two lines high.
	 */
	private void setTextHeight() {
		mTxtSubtitleTransparent.setText("「\n 」");// assume this text take 2 line to auto set height.

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
				mTxtSubtitleTransparent.getLayoutParams();
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)
				mTxtSubtitle.getLayoutParams();

		lp1.height = lp.height;
		mTxtSubtitle.setLayoutParams(lp1);
	}

	
	@Override
	protected void onPause() {
		// The video position is read first, before the pause below can change it.
		mCurrentVideoPosition = mVdvMain.getCurrentPosition(); 
		super.onPause();
		PowerManager powermanager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		powermanager.isScreenOn();
		stopMusic();
		
		pauseText();
		
		pauseScene();
		
		// The scene order is saved on every pause, so returning to this episode continues from
		// here.
		saveScene();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The app-wide background music is paused while this screen plays its own.
		SimulationApplication.pauseBGM();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// During the first reading of the prolog the back key does nothing; otherwise the screen
		// finishes, the position is saved and the home screen opens.
		if (!checkProlog()
				|| !mShared.getFirstReadProlog()) {
			super.onBackPressed();
			DLog.e("Onstop called", "call");

			saveScene();
			stopMusic();
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			startActivity(startMain);
		}
	}
	
	/**
	 * Plays the scene's background music only while the pause menu is hidden; repeat type 0 loops,
	 * 1 plays once and 2 stops the music.
	 */
	private void setMusicAndPlay() {
		if (mScene != null && mRltPauseController.getVisibility() == View.GONE) {
			DLog.e("SimulationApp", "setMusicAndPlay");
			if (mMediaPlayer != null) {
				if (mScene.bgm_repeat_type == 2 ) {
					stopMusic();
					return;
				}
				
				if (!mScene.bgm.equals("")) {
					// A different track stops the current one, so it is no longer playing and gets
					// loaded below; the same track keeps playing across scenes.
					if (!currentBGM.equals(mScene.bgm)) {
						stopMusic();
					}
					if (!mMediaPlayer.isPlaying()) {
						try {
							DLog.e("SimulationApp", "setMusicAndPlay : " + mScene.bgm);
							mMediaPlayer.reset();
							mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mMediaPlayer.setDataSource(this, Utils.getImageUri(this, mScene.bgm));
							mMediaPlayer.prepareAsync();
							currentBGM = mScene.bgm;
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// The player is prepared asynchronously and starts in this listener once
						// it is ready.
						mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
							
							@Override
							public void onPrepared(MediaPlayer mp) {
								mMediaPlayer.start();
							}
						});
						mMediaPlayer.seekTo(mCurrentAudioPosition);
						if (mScene.bgm_repeat_type == 0) {
							mMediaPlayer.setLooping(true);
						} else if (mScene.bgm_repeat_type == 1) {
							mMediaPlayer.setLooping(false);
						}
						// If the app is not visible by then, the music is paused at once.
						if (!SimulationApplication.isActivityVisible()) {
							pauseMusic();
						}
					} else {
						// A track already playing only gets its looping updated for the new scene.
						if (mScene.bgm_repeat_type == 0) {
							mMediaPlayer.setLooping(true);
						} else if (mScene.bgm_repeat_type == 1) {
							mMediaPlayer.setLooping(false);
						}
					}
				} else {
					stopMusic();
				}
			}
		}
	}
	
	public void stopMusic() {
		// Stopping forgets the audio position, so the next play starts from the beginning.
		mCurrentAudioPosition = 0;
		if (mMediaPlayer != null) {			
			mMediaPlayer.stop();
		}
	}
	
	public void resumeMusic() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
			mMediaPlayer.seekTo(mCurrentAudioPosition);
		}
	}
	
	public void pauseMusic() {
		if (mMediaPlayer != null) {
			// Keeps the audio position for resumeMusic and for the next load in setMusicAndPlay.
			mCurrentAudioPosition = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.pause();
		}
	}
	
	public boolean isPlaying() {
		boolean playing = false;
		if (mMediaPlayer != null) {			
			playing = mMediaPlayer.isPlaying();
		}
		return playing;
	}

	private AnimationSet animation = null;

	/**
	 * Makes the next button blink: every 2000 ms it fades out over 1000 ms and then fades back in
	 * over 1000 ms.
	 */
	private void setAnimation() {
		cancelTimer();
		// cancelTimer runs first, so only one timer drives the blink at a time.
		if (timer == null) {
			timer = new Timer();
		}
		// The fade animations and their set are built once and reused by later calls.
		if (animation == null) {
			fadeIn = new AlphaAnimation(1.0f, 0.0f);
			fadeIn.setInterpolator(new AccelerateInterpolator());
			fadeIn.setDuration(1000);
			fadeIn.setStartOffset(0);
			
			fadeOut = new AlphaAnimation(0.0f, 1.0f);
			fadeOut.setInterpolator(new DecelerateInterpolator());
			fadeOut.setDuration(1000);
			fadeOut.setStartOffset(0);
			
			fadeIn.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mBtnSubtitleNext.startAnimation(fadeOut);
						}
					});
				}
			});
			
			animation = new AnimationSet(false);
			animation.addAnimation(fadeIn);

		}
		
		// The timer runs on its own thread, so each tick posts the animation to the UI thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mBtnSubtitleNext.startAnimation(animation);
					}
				});
			}
		}, 0, 2000);
	}

	public void cancelTimer() {
		if (timer != null) {
			// A cancelled Timer cannot schedule again, so it is dropped and setAnimation builds a
			// new one.
			timer.cancel();
			timer = null;
		}
	}
	
	private void showHistory() {
		findViewById(R.id.lnl_pause).setVisibility(View.GONE);
		// showing history view
		HistoryView historyView = (HistoryView) findViewById(R.id.rl_history_view);

		// The history view reads this character and episode's rows from the database and shows the
		// placeholder name as the user's name.
		historyView.setDBUtils(mDBUtils);
		historyView.updateHistory(mCharacterId, mEpisodeId);
		historyView.setUserName(mUserName);
		historyView.setVisibility(View.VISIBLE);
	}
	
	private void saveScene() {
		// While answers are pending the current scene is saved so the choice is offered again;
		// otherwise the next order is saved, for example 5 when at scene 4 with no branch target
		// found.
		if (mContentTypeAnswer == 0) {
			mDBUtils.saveSceneOrder(mCharacterId, mEpisodeId, mCurrentSceneIndex + "");
		} else {
			int saveIndex = getNextSceneOrder();
			mDBUtils.saveSceneOrder(mCharacterId, mEpisodeId, saveIndex + "");
		}
	}
	
	/**
	 * Builds one item per non-empty answer, tagged "1", "2" or "3"; an empty listener on the
	 * overlay stops taps reaching the scene below.
	 */
	private void showAnswerSelection() {
		findViewById(R.id.rl_selection_view).setVisibility(View.VISIBLE);
		LinearLayout ll_selection_view = (LinearLayout) findViewById(R.id.ll_selection_view);

		ll_selection_view.removeAllViews();
		if (!mScene.answer_a.equals("")) {
			ll_selection_view.addView(createAnswerItem("A", mScene.answer_a, "1"));
		}
		if (!mScene.answer_b.equals("")) {
			ll_selection_view.addView(createAnswerItem("B", mScene.answer_b, "2"));
		}
		if (!mScene.answer_c.equals("")) {
			ll_selection_view.addView(createAnswerItem("C", mScene.answer_c, "3"));
		}
		
		findViewById(R.id.rl_selection_view).setOnClickListener(new OnClickListener() {
			
			@Override
			public synchronized void onClick(View v) {
			}
		});
	}
	
	@SuppressLint("InflateParams")
	private View createAnswerItem(String name, String content, String index) {
		View selection = LayoutInflater.from(this).
				inflate(R.layout.layout_selection_item, null);
		// The item's sizes are adjusted to the screen the same way as the root layout.
		mCorrectSize.correctSize(selection);

		// The tag carries the answer number that selectAnswer parses.
		selection.setTag(index);
		
		TextView txtTitle = (TextView) selection.findViewById(R.id.txt_selection_title);
		TextView txtContent = (TextView) selection.findViewById(R.id.txt_selection_content);
		
		txtTitle.setText(name);
		txtContent.setText(content);
		
		selection.setOnClickListener(new OnClickListener() {

			@Override
			public synchronized void onClick(View v) {
				selectAnswer((String) v.getTag());
			}		
		});
		
		return selection;
	}
	
	private synchronized void selectAnswer(String index) {
		LinearLayout ll_selection_view = (LinearLayout) findViewById(R.id.ll_selection_view);
		
		int intIndex = Integer.parseInt(index);
		// The first tap on an answer highlights it and stores its number; a second tap on the same
		// answer closes the list and plays on, for example B then B again records answer 2 and its
		// reply.
		if (mContentTypeAnswer != intIndex) {
			
			for (int i = 0; i < ll_selection_view.getChildCount(); i ++) {
				ll_selection_view.getChildAt(i).setSelected(false);
			}
			
			mContentTypeAnswer = intIndex;
		
			// Empty answers add no item, so the item is found by its tag, not by the answer number.
			ll_selection_view.findViewWithTag(index).setSelected(true);
		} else {
			// click again so close selection view
			findViewById(R.id.rl_selection_view).setVisibility(View.GONE);
			playScene(false);
		}
	}
	
	private int getNextSceneOrder() {
		int nextSceneOrder = mCurrentSceneIndex;
		// A target id with no stored order (-1) falls back to the next order, so 4 gives 5;
		// otherwise the stored order of the target scene is used.
		if (mDBUtils.getSceneOrder(mContentTypeAnswerSceneId) == -1) {
			nextSceneOrder ++;
		} else {
			nextSceneOrder = mDBUtils.getSceneOrder(mContentTypeAnswerSceneId);
		}
		
		return nextSceneOrder;
	}
	
	/**
	 * The prolog is the episode set with character "0" and scene type "0".
	 */
	private boolean checkProlog() {
		return mCharacterId.equals("0") && mTypesceneId.equals("0");
	}
	
	@Override
	public void retry() {
		// Repeats the version check or the purchase whose network failures showed the dialog.
		if (mAPICode == API_GET_VERSION_EPISODE)
			checkEpisodeVersion(mEpisodeVersion);
		if (mAPICode == API_PROCESS_BUYING_EPISODE)
			buyEpisode(mCharacterCurrent, mTypeSceneCurrent, mEpisodeCurrent);
	}
	
	@Override
	public void setPoint(String point) {
	}

	@Override
	protected void onDestroy() {
		// Releases the last scene's sound effect, the background music player and the blink timer.
		if (mSoundEffect != null)
			mSoundEffect.destroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		cancelTimer();

		super.onDestroy();
	}
	
	/**
	 * With set other than -1 the counter is set to that value; otherwise change is added, so (1,
	 * -1) marks a part done, (0, -1) only reads and (0, 0) resets.
	 */
	public synchronized int getSceneDone(int change, int set) {
		if (set != -1)
			isSceneDone = set;
		else 
			isSceneDone += change;
		
		return isSceneDone;
	}
}
