/*
 * Shows one save entry per main character, plus a prolog entry, newest save first, in a list
 * paired with a carousel of character icons. onCreate loads the characters from the database and
 * requests all episodes from the server to refresh episode names and titles. It then builds the
 * index-aligned save and character lists. When the list stops scrolling, a listener wraps its
 * position back toward the middle, nudges the row under the centre line into place and moves the
 * carousel to the same row. Tapping a save asks whether to begin or continue, then checks the
 * episode version with the server and either plays or downloads it. mAPICode records which request
 * retry() repeats after network failures.
 */
package com.Renvano.SimulationApp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.Renvano.SimulationApp.Adapters.CharacterAdapter;
import com.Renvano.SimulationApp.Adapters.SaveAdapter;
import com.Renvano.SimulationApp.Object.AllTypeScene;
import com.Renvano.SimulationApp.Object.BannedObject;
import com.Renvano.SimulationApp.Object.BuyingEpisodeObject;
import com.Renvano.SimulationApp.Object.CharacterObject;
import com.Renvano.SimulationApp.Object.ListCharacterAllEpisodeObject;
import com.Renvano.SimulationApp.Object.MaintenanceObject;
import com.Renvano.SimulationApp.Object.SaveObject;
import com.Renvano.SimulationApp.Sounds.Effects;
import com.Renvano.SimulationApp.Utils.APICallBack;
import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.ConstantsUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DBUtils;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.JSONUtils;
import com.Renvano.SimulationApp.Utils.MyPopupCallBack;
import com.Renvano.SimulationApp.Utils.Utils;
import com.ixbevia.flower.R;
import com.google.gson.Gson;

import fr.rolandl.carousel.Carousel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * ヒストリーアクティビティです。
 * セーブデータ一覧を表示します。
 */
public class HistoryActivity extends BaseNoAPIActivity implements View.OnClickListener {

	// ************* CONSTANT MEMBER **********************//
	private final static int API_GET_ALL_EPISODE = 5;
	/**
	 * Request code passed with DownloadActivity; onActivityResult reacts to the download-fail
	 * result code without checking it.
	 */
	public static int INTENT_REQUEST_CODE_DOWNLOAD = 2818;

	// ************** MEMBER **********************//
	// CorrectSizeUtil - correct size and padding of screen
	private CorrectSizeUtil mCorrect = null;

	/**
	 * Starts as an unscaled value; onCreate multiplies it by the screen rate before initView and
	 * centerSaveItem use it.
	 */
	private int mHalfItemHeight = 98;

	// Buttonコントロール - backボタン
	private Button mBtnBack = null;

	// ListViewコントロール - historyを表示
	private ListView mLsvHistory = null;

	// 一番目はプロモデイターと攻めキャラの一覧
	private ArrayList<CharacterObject> mListCharacter = null;
	/**
	 * Index-aligned with mListCharacter once initHistoryList has run: entry i of each list refers
	 * to the same character.
	 */
	private ArrayList<SaveObject> mListSaveObject = null;
	/**
	 * Kept so retry() can repeat the version check for the same episode after a network failure.
	 */
	private SaveObject mSelectedEpisode = null;

	// true is click play begin
	// false is click play continue
	private boolean mIsPlayBegin = false;

	// carousel for character icon
	private Carousel mCrlCharacters = null;
	/**
	 * Shared by both API requests; getAllEpisode's success never resets it, while
	 * checkEpisodeVersion's success sets it back to 0.
	 */
	private int mRetryAPI = 0;
	/**
	 * Shown after repeated network failures of getAllEpisode; only the plain ok() does anything.
	 */
	@SuppressWarnings("deprecation")
	MyPopupCallBack historyCallbackEmpty = new MyPopupCallBack() {

		@Override
		public void ok(String[] callParam) {

		}

		// Repeats whichever request mAPICode names, so the user can try again after the failure
		// dialog.
		@Override
		public void ok() {
			((HistoryActivity)mActivity).retry();

		}

		@Override
		public void cancel() {

		}
	};

	private SaveAdapter mAdapter = null;

	/**
	 * True until the first window-focus callback has run its one-time scroll; initHistoryList sets
	 * it again.
	 */
	boolean isStart = true;

	boolean isTouch = false;
	/**
	 * Adapter position of the first visible list row, updated on every onScroll and read when the
	 * list settles.
	 */
	private int mFirstVisibleAdPosition = 0;

	@Override
	/**
	 * 画面作成時の処理を行います。
	 *
	 * @param savedInstanceState
	 *            以前のインスタンス
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		// instance DB Utils
		mDBUtils = new DBUtils(this);

		// データベースからキャラクターすべての情報を取得
		mListCharacter = new ArrayList<CharacterObject>();
		mListCharacter.clear();
		// Replaces the freshly created list with the database result, so the prolog below is
		// appended to that result.
		mListCharacter = mDBUtils.selectAllCharacter();

		// prolog
		CharacterObject prolog = new CharacterObject();
		// The prolog uses id 0, which playEpisode and clickCharacter treat specially; its save
		// avatar reuses the avatar image.
		prolog.image_save_data = mShared.getPrologImgSave();
		prolog.image_avatar = mShared.getPrologImgAvatar();
		prolog.image_save_avatar = mShared.getPrologImgAvatar();
		prolog.character_id = 0;
		prolog.last_name = getString(R.string.character_txt_prolog);
		prolog.first_name = "";
		// Marked as a main character so initHistoryList keeps it when it drops the other
		// characters.
		prolog.main_character = 1;
		prolog.belong_character = "";
		mListCharacter.add(prolog);

		// 画面サイズを補正するクラス
		mCorrect = new CorrectSizeUtil(this);
		// set padding for correct screen - giu nguyen anh size ban dau
		mCorrect.correctWithParentPadding(findViewById(R.id.rlt_root));

		// Must run before initView, which sizes a row view from this value.
		mHalfItemHeight = (int) (mCorrect.getScreenRate() * mHalfItemHeight);
		isStart = true;
		initView();

		// get all episode
		getAllEpisode();

		// The listener reads the adapter only when scrolling stops, so it can be installed before
		// initHistoryList sets the adapter.
		handleScroll();

		initHistoryList();

		// when opened from PlayActivity, load the episode list
		// of the last played character
		String parentActivity = getIntent().getStringExtra("parentactivity");
		// Both the "parentactivity" and "characterid" extras are read here;
		// handleCharacterEpisodeResult reads "characterid" again and parses it as an integer.
		if (parentActivity != null) {
			if (parentActivity.equals("PlayActivity")) {
				ClickUtil.getInstance(this).clickAction();
				String lastCharacter = getIntent().getStringExtra("characterid");
				initListEpisode(lastCharacter);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * ビューの初期化を行います。
	 */
	private void initView() {
		// backボタンをセット
		mBtnBack = (Button) findViewById(R.id.btn_back_correlation);
		mLsvHistory = (ListView) findViewById(R.id.lsv_history);

		// backボタンにリスナーをセット
		mBtnBack.setOnClickListener(this);

		// cos 4 item nen set cho ListView
		View v = new View(this);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(100, mHalfItemHeight);
		v.setLayoutParams(lp);
		// A click listener makes this view clickable, so taps on it are consumed and do nothing.
		findViewById(R.id.view_deny_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public synchronized void onClick(View v) {

			}
		});
	}

	/**
	 * Sends the key id, device id and version name; on success the server data updates episode
	 * names and titles in the database. Sets mAPICode first so a later retry() repeats this
	 * request.
	 */
	private void getAllEpisode() {
		HashMap<String, String> params = new HashMap<String, String>();
		mAPICode = API_GET_ALL_EPISODE;
		params.put("key_id", "jnapp-v1");
		params.put("device_id", Utils.getDeviceId(this));
		params.put("version_name", "1.0");
		Utils.LoadJSON(this, params, ConstantsUtil.URL_API_GET_ALL_EPISODE, new APICallBack() {

			@Override
			public void uiStart() {

			}

			@Override
			public void uiEnd() {

			}

			@Override
			public void success(String jsonString, int countRetries) {
				// errorを確認
				if (!checkMaintainAndBanned(jsonString)) {
					// Runs only when checkMaintainAndBanned reports no maintenance or ban in the
					// response.
					handleUpdateNameAndTitleEpisode(jsonString);
				}

			}

			@Override
			public void networkFail() {
				DLog.e("api retry", mRetryAPI + "");
				mRetryAPI++;
				// With the counter at 0, the first three failures re-send at once and the fourth
				// shows the retry dialog. The reset to 1 means each later round sends two more
				// times before the dialog returns.
				if (mRetryAPI >= 4) {
					runOnUiThread(new Runnable() {
						public void run() {
							mRetryAPI = 1;

							showYesNoDialog(null, historyCallbackEmpty);
						}
					});

				} else {
					getAllEpisode();
				}

			}

			@Override
			public void fail(String message) {

			}
		});
	}

	/**
	 * Unwraps the response body, maps it with Gson and hands the whole object to the database
	 * update.
	 */
	private void handleUpdateNameAndTitleEpisode(String jsonString) {
		// episodeListObject
		Gson gson = new Gson();
		String rawResponse = "";
		rawResponse = JSONUtils.getResponseString(jsonString);
		ListCharacterAllEpisodeObject mArrayCharacter = gson.fromJson(rawResponse,
				ListCharacterAllEpisodeObject.class);
		mDBUtils.updateAllEpisodeNameAndTitle(mArrayCharacter);
	}

	/**
	 * nội dung history を編集する。
	 */
	private void initHistoryList() {
		isStart = true;
		// リストアイテムの初期化を行います。
		mListSaveObject = new ArrayList<SaveObject>();
		mListSaveObject.clear();
		// 攻めキャラの一覧を取得
		for (int i = mListCharacter.size() - 1; i >= 0; i--) {
			// The loop walks backwards so remove(i) never shifts an index that is still to be
			// visited.
			CharacterObject characterObject = mListCharacter.get(i);
			if (characterObject.main_character == 1) {
				// Character ids are passed as strings, built by concatenating with "".
				SaveObject item = mDBUtils.getLastEpisode("" + characterObject.character_id);
				// name character
				if (characterObject.story_name != null && !characterObject.story_name.equals("")) {
					item.character_name = characterObject.story_name;
				} else {
					item.character_name = characterObject.last_name + " " + characterObject.first_name;
				}
				item.image_save_data = characterObject.image_save_data;

				// 攻めキャラとプロモデイターのリストを追加する
				mListSaveObject.add(item);
			} else {
				// Non-main characters are removed so that, after sorting, only characters with a
				// save entry remain.
				mListCharacter.remove(i);
			}
		}
		// sort newest save first

		Collections.sort(mListSaveObject, new Comparator<SaveObject>() {

			// Newest first: the larger save time comes first. Equal times return 1 rather than 0,
			// so their relative order is not defined.
			@Override
			public int compare(SaveObject lhs, SaveObject rhs) {
				// value < 0 -> a <b
				// value == 0 -> a == b
				// value > 0 -> a > b
				if (lhs.save_date_millis() > rhs.save_date_millis()) {
					return -1;
				} else {
					return 1;
				}
			}
		});

		// Rebuilds the character list in the sorted save order by matching character_id. For
		// example, saves sorted as ids 3, 0, 7 give characters 3, 0, 7, so list row i and carousel
		// item i show the same character.
		ArrayList<CharacterObject> mListSort = new ArrayList<CharacterObject>();
		for (SaveObject save : mListSaveObject) {
			for (int i = 0; i < mListCharacter.size(); i++) {
				if (save.character_id == mListCharacter.get(i).character_id) {
					mListSort.add(mListCharacter.get(i));
				}
			}
		}
		// set lai history
		mListCharacter = mListSort;
		// validate the avatar and save images of every character
		for (CharacterObject item : mListCharacter) {
			// Each character's avatar, save image and save avatar go through the Utils check
			// before the adapters show them.
			Utils.validateCharacterImage(this, item.image_avatar);
			Utils.validateSaveImage(this, item.image_save_data);
			Utils.validateCharacterImage(this, item.image_save_avatar);
		}

		// リストアイテムの設定を行います。
		mAdapter = new SaveAdapter(this, mListSaveObject, mListCharacter);
		mLsvHistory.setAdapter(mAdapter);
		// Starts in the middle of the adapter's rows so the user can scroll both ways before the
		// wrap-around in handleScroll is needed.
		mLsvHistory.setSelection(mAdapter.getCount() / 2);
		initCharacter();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

			}
		}, 0);

		mCrlCharacters = (Carousel) findViewById(R.id.crl_characters);

		// Gives the carousel the real number of characters; clickCharacter also takes positions
		// modulo this size.
		mCrlCharacters.setOriginalItem(mListCharacter.size());

		mCrlCharacters.setAdapter(new CharacterAdapter(this, mListCharacter));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Posting defers the scroll until the current pass has finished; isStart limits it to the
		// first focus change after setup.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isStart) {
					// A negative distance scrolls toward the top of the list, by 300 pixels scaled
					// to the screen rate.
					mLsvHistory.smoothScrollBy((int) (-300 * mCorrect.getScreenRate()), 0);
					isStart = false;
				}

			}
		}, 0);

	}

	@Override
	public synchronized void onClick(View view) {
		// Every click goes through ClickUtil first, which can drop it; backup and restore only
		// play the touch sound.
		if (ClickUtil.getInstance(mActivity).clickAction()) {
			switch (view.getId()) {

			// backボタンがクリックされた場合
			case R.id.btn_back_correlation:
				onBackPressed();
				break;

			case R.id.btn_backup:
				// play sound touch
				Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
				break;

			case R.id.btn_restore:
				// play sound touch
				Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
				break;

			default:
				break;
			}
		}
	}

	private void handleScroll() {
		// When scrolling stops, the list either jumps back toward the middle or is only
		// re-centred; onScroll keeps the first-visible position and row count current.
		mLsvHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int mVisibleItems = 0;

			@Override
			public void onScrollStateChanged(final AbsListView absListView, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					// The middle of the adapter and one eighth of its count set where the jump
					// lands and how wide the edge zones are.
					final int minLimit = mLsvHistory.getAdapter().getCount() / 2;
					final int originalSize = mLsvHistory.getAdapter().getCount() / 8;
					// True when the first visible row is inside the first eighth, or the last
					// visible row reaches into the final eighth. For example, with 40 rows the
					// eighth is 5; first visible 2 jumps to 20 + 2 % 5 = 22.
					if (mFirstVisibleAdPosition < originalSize
							|| mFirstVisibleAdPosition + mVisibleItems > mLsvHistory.getAdapter().getCount()
									- originalSize) {
						// jump back to the same item near the middle of the repeated list
						final int realPos = mFirstVisibleAdPosition % originalSize;
						mLsvHistory.setSelection(minLimit + realPos);
						// The delay lets the list lay out after setSelection, so centerSaveItem
						// measures the rows at their new place.
						mLsvHistory.postDelayed(new Runnable() {
							@Override
							public void run() {
								centerSaveItem(absListView);
							}
						}, 60);
					} else {
						centerSaveItem(absListView);
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The stored values are used later, in onScrollStateChanged and centerSaveItem.
				mFirstVisibleAdPosition = firstVisibleItem;
				mVisibleItems = visibleItemCount;

			}
		});
	}

	/**
	 * Nudges the list 10 pixels at a time until the measured row lies within 5 pixels of the
	 * centre line. Each nudge ends in another idle state, which calls this method again. For
	 * example, an offset of -23 becomes -13, then -3, and then no further nudge happens.
	 */
	private void centerSaveItem(AbsListView absListView) {
		// The third visible row is the one kept in the center. The last line selects first visible
		// + 2 in the carousel, so both stay on the same character.
		View child = absListView.getChildAt(2);

		int[] xy = new int[2];
		int offset = 0;
		if (child != null) {
			child.getLocationOnScreen(xy);
			// Converts the on-screen y into the coordinates of the padded root layout; if there is
			// no third child, y stays 0.
			xy[1] -= CorrectSizeUtil.topPadding;
		}

		int maxBrickTopPosition = 0;
		int minBrickEndPosition = 0;
		if (child != null) {
			minBrickEndPosition = Math.round(xy[1]
					+ (mHalfItemHeight * 2 - CorrectSizeUtil.getValueAfterResize(750) / 2));
		}
		Math.min(maxBrickTopPosition, minBrickEndPosition);

		// distance of the item from the center line of the screen
		offset = xy[1] + mHalfItemHeight - (CorrectSizeUtil.getValueAfterResize(750) / 2);
		// The offset is the row's middle (top plus half a row) minus half of the resized 750
		// value. Below -5 the row sits above the centre and the list moves toward the top. When
		// the first visible position is 0, a positive offset also moves toward the top. Above 5
		// the list moves the other way.
		if (offset < -5) {
			absListView.smoothScrollBy(-10, 10);
		} else if (offset > 0 && mFirstVisibleAdPosition == 0) {
			absListView.smoothScrollBy(-10, 10);
		} else if (offset > 5) {
			absListView.smoothScrollBy(10, 10);
		}
		// The carousel uses the same index as the list row, which holds because initHistoryList
		// keeps both lists aligned.
		mCrlCharacters.setSelection(mFirstVisibleAdPosition + 2);
	}

	private void initCharacter() {

	}

	/**
	 * Called from the failure dialog; any code other than API_GET_ALL_EPISODE repeats the version
	 * check for mSelectedEpisode.
	 */
	@Override
	public void retry() {
		// check again API
		if (mAPICode == API_GET_ALL_EPISODE) {
			getAllEpisode();
		} else {
			// mAPICode decides which request is repeated: getAllEpisode and checkEpisodeVersion set it.
			checkEpisodeVersion(mSelectedEpisode);
		}

	}

	/**
	 * Changes the SaveObject held in mListSaveObject: for the prolog, "play from the beginning"
	 * resets its episode to 1 before the download check. A save that is not downloaded and has no
	 * save data does nothing.
	 */
	private void playEpisode(int position) {
		// episode chosen by user
		final SaveObject selectedEpisode = mListSaveObject.get(position);

		// The prolog is recognised both by id 0 and by its name matching the prolog string set in
		// onCreate.
		if (selectedEpisode.character_id == 0 && selectedEpisode.character_name.trim().equals(getString(R.string.character_txt_prolog))) {
			if (mIsPlayBegin) {
				selectedEpisode.episode = 1;
			}
		}

		// Downloaded episodes still go through the server version check, which may lead to a new
		// download.
		if (mDBUtils.isEpisodeDownloaded("" + selectedEpisode.character_id, "" + selectedEpisode.episode)) {
			// episode is downloaded
			// check version of episode
			checkEpisodeVersion(selectedEpisode);
		} else {
			// Both branches make the same download call for any type_scene.
			if (selectedEpisode.isSaveExist) {
				if (selectedEpisode.character_id == 0 && selectedEpisode.type_scene == 0) {
					downloadEpisode("" + selectedEpisode.character_id, "" + selectedEpisode.episode,
							"" + selectedEpisode.type_scene);
				} else {
					downloadEpisode("" + selectedEpisode.character_id, "" + selectedEpisode.episode,
							"" + selectedEpisode.type_scene);
				}
			}

		}
	}

	/**
	 * The dialog's OK button means play from the beginning and cancel means continue; both record
	 * the choice in mIsPlayBegin and then play the same save.
	 */
	@SuppressWarnings("deprecation")
	public void clickEpisode(final int position) {
		if (ClickUtil.getInstance(mActivity).clickAction()) {
			// The strings are the two button labels, then the title, then the message, the same
			// order showDownloadDialog uses.
			showYesNoDialogLong(new String[] { getString(R.string.save_play_begin),
					getString(R.string.save_play_continue), getString(R.string.popup_txt_title_confirm),
					getString(R.string.save_play_message_isbought) }, new MyPopupCallBack() {

				@Override
				public void ok(String[] callParam) {

				}

				@Override
				public void ok() {
					mIsPlayBegin = true;
					playEpisode(position);
				}

				@Override
				public void cancel() {
					mIsPlayBegin = false;
					playEpisode(position);
				}
			});
		}
	}

	/**
	 * Starts PlayActivity with string extras; the "typesccene" key is spelled exactly as the
	 * receiving side must read it.
	 */
	private void playEpisode(String characterId, String episode, String typeScene) {
		Intent i = new Intent(this, PlayActivity.class);
		i.putExtra("characterid", characterId);
		i.putExtra("episode", episode);
		i.putExtra("typesccene", typeScene);

		// touch click play begin
		// handle data in player for touch click play begin
		if (mIsPlayBegin) {
			// Playing from the beginning first deletes this episode's history detail and tags the
			// launch as coming from "characterdetail".
			mDBUtils.DeleteHistoryDetail(episode, characterId);
			i.putExtra("parentactivity", "characterdetail");
		}

		startActivity(i);
	}

	/**
	 * Deletes the episode's history detail before every download, whether the user chose begin or
	 * continue, then opens DownloadActivity for a result.
	 */
	@Override
	public void downloadEpisode(String characterId, String episode, String typeScene) {
		DLog.e("SimulationApp", "BaseNo " + characterId + " - episode " + episode + " - typescene" + typeScene);
		mDBUtils.DeleteHistoryDetail(episode, characterId);
		Intent i = new Intent(this, DownloadActivity.class);
		i.putExtra("characterid", characterId);
		i.putExtra("episode", episode);
		i.putExtra("typesccene", typeScene);
		// touch click play begin
		// handle data in player for touch click play begin
		if (mIsPlayBegin) {
			i.putExtra("parentactivity", "characterdetail");
		}
		startActivityForResult(i, INTENT_REQUEST_CODE_DOWNLOAD);
	}

	/**
	 * Asks for confirmation with the buy title and download message; only the yes button starts
	 * downloadEpisode.
	 */
	private void showDownloadDialog(final String characterId, final String episode, final String typeScene) {
		// define popup
		MyPopupCallBack downloadCallBack = new MyPopupCallBack() {

			@Override
			public void ok(String[] callParam) {

			}

			@Override
			public void ok() {
				downloadEpisode(characterId, episode, typeScene);
			}

			@Override
			public void cancel() {
				DLog.e("You", "select cancel");
			}
		};
		String download = getResources().getString(R.string.popup_txt_download);
		String ok = getResources().getString(R.string.popup_btn_yes);
		String cancel = getResources().getString(R.string.popup_btn_no);
		String title = getResources().getString(R.string.popup_txt_title_buy);

		// show popup yes no
		showYesNoDialog(new String[] { ok, cancel, title, download }, downloadCallBack);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result from any request code equal to the download-fail code shows the error dialog.
		if (resultCode == DownloadActivity.INTENT_RESULT_DOWNLOAD_FAIL) {
			showDownloadErrorDialog();
		}
	}

	private void showDownloadErrorDialog() {
		// define popup
		MyPopupCallBack callBack = new MyPopupCallBack() {

			@Override
			public void ok(String[] callParam) {

			}

			@Override
			public void ok() {

			}

			@Override
			public void cancel() {
			}

		};
		String ok = getResources().getString(R.string.popup_btn_close);
		String error = getResources().getString(R.string.popup_txt_download_fail_detail);
		String title = getResources().getString(R.string.popup_txt_title_error);

		// show popup ok
		showOKDialog(new String[] { ok, title, error }, callBack);

	}

	/**
	 * Stores the episode and sets mAPICode so retry() can repeat this check. Sends character, type
	 * scene and episode along with the key, device id and version name.
	 */
	public void checkEpisodeVersion(final SaveObject selectedEpisode) {
		// this selectedEpisode will be used in retry function if network
		// connection timeout
		mSelectedEpisode = selectedEpisode;
		mAPICode = API_GET_VERSION_EPISODE;

		// call api get version of episode
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key_id", "jnapp-v1");
		params.put("device_id", Utils.getDeviceId(this));
		params.put("version_name", "1.0");
		params.put("character_id", String.valueOf(selectedEpisode.character_id));
		params.put("type_scene", String.valueOf(selectedEpisode.type_scene));
		params.put("episode", String.valueOf(selectedEpisode.episode));

		Utils.LoadJSON(this, params, ConstantsUtil.URL_API_GET_VERSION_EPISODE, new APICallBack() {

			@Override
			public void uiStart() {

			}

			@Override
			public void uiEnd() {

			}

			@Override
			public void success(String jsonString, int countRetries) {
				// errorを確認
				if (!checkMaintainAndBanned(jsonString)) {
					// A successful response clears the retry counter that getAllEpisode shares.
					mRetryAPI = 0;
					handleEpisodeVersion(jsonString, selectedEpisode);
				}
			}

			@Override
			public void fail(String message) {
			}

			@Override
			public void networkFail() {
				DLog.e("api retry", mRetryAPI + "");
				mRetryAPI++;
				// Same retry rule as getAllEpisode, but the failure dialog uses the inherited
				// callbackEmpty.
				if (mRetryAPI >= 4) {
					runOnUiThread(new Runnable() {
						@SuppressWarnings("deprecation")
						public void run() {
							mRetryAPI = 1;
							showYesNoDialog(null, callbackEmpty);
						}
					});

				} else {
					checkEpisodeVersion(selectedEpisode);
				}

			}
		});
	}

	/**
	 * Compares the server version with the stored one: a zero result from the database check plays
	 * the episode if it is downloaded. Any other result downloads it again.
	 */
	private void handleEpisodeVersion(String jsonString, SaveObject selectedEpisode) {
		Gson gson = new Gson();
		String rawResponse = "";
		rawResponse = JSONUtils.getResponseString(jsonString);
		String version = JSONUtils.getVersion(jsonString);
		// A version of "-1" is handled as an error response and re-read as maintenance and ban
		// data.
		if (!version.equals("-1")) {
			// The second download check covers an episode that is no longer marked as downloaded
			// by the time the response arrives.
			if (mDBUtils.checkVersionEpisode(selectedEpisode.character_id, selectedEpisode.episode, version) == 0) {

				if (mDBUtils.isEpisodeDownloaded("" + selectedEpisode.character_id, "" + selectedEpisode.episode)) {
					playEpisode("" + selectedEpisode.character_id, "" + selectedEpisode.episode,
							"" + selectedEpisode.type_scene);
				} else {
					downloadEpisode("" + selectedEpisode.character_id, "" + selectedEpisode.episode,
							"" + selectedEpisode.type_scene);
				}
			} else {
				downloadEpisode("" + selectedEpisode.character_id, "" + selectedEpisode.episode,
						"" + selectedEpisode.type_scene);
			}
		} else {
			// The same JSON is parsed twice, once into each error shape under the junonboyapp
			// response.
			MaintenanceObject userObject = gson.fromJson(jsonString, MaintenanceObject.class);
			BannedObject bannerObject = gson.fromJson(jsonString, BannedObject.class);
			// Maintenance is checked before a ban; either sets mMustCloseApp, and anything else is
			// handled as an unknown user.
			if (userObject.junonboyapp.response.status_maintenance == 1) {
				// show dialog notify maintain
				mMustCloseApp = true;
				showMaintenanceDialog(userObject.junonboyapp.response.message_maintenance);
				return;
			} else if (bannerObject.junonboyapp.response.ban_reason == 1) {
				mMustCloseApp = true;
				showBannedDialog(bannerObject.junonboyapp.response.ban_message);
				return;
			} else {
				onUserNotExist();
				return;
			}
		}
	}

	/**
	 * The position is taken modulo the character count, so a wrapped carousel position of 12 with
	 * 5 characters opens character 2.
	 */
	public void clickCharacter(int position) {
		if (ClickUtil.getInstance(mActivity).clickAction()) {

			// click character and lead to CharacterDetail activity
			CharacterObject object = mListCharacter.get(position % mListCharacter.size());

			// check prolog or characrter
			if (object.character_id == 0) {
				// The prolog has no detail screen, so clicks are turned back on instead of opening
				// an activity.
				ClickUtil.getInstance(mActivity).enableClick();
			} else {

				Intent ite = new Intent(this, CharacterDetailActivity.class);
				ite.putExtra("characterid", object.character_id);
				ite.putExtra("characterimage", object.story_image);

				// check name story of character if existed
				if (object.story_name != null && !object.story_name.equals("")) {
					ite.putExtra("charactername", object.story_name);
				} else {
					// Without a story name the name is first plus last with no space, unlike the
					// "last first" form used in the history list.
					ite.putExtra("charactername", object.first_name + object.last_name);
				}

				startActivity(ite);
			}
		}
	}

	@Override
	public void setPoint(String point) {
		
	}

	/**
	 * Needs a numeric "characterid" extra and at least one entry in all_type_scene, because it
	 * reads entry 0 and parses the id.
	 */
	@Override
	protected void handleCharacterEpisodeResult(String jsonString) {
		// 選択したキャラクターのidをintentから取得
		String lastCharacter = getIntent().getStringExtra("characterid");
		// episodeListObject
				Gson gson = new Gson();
				String rawResponse = "";
				rawResponse = JSONUtils.getResponseString(jsonString);
				// Converts the unwrapped response with Gson.
				AllTypeScene episodeListObject = gson.fromJson(rawResponse,
						AllTypeScene.class);
				DLog.e("success CharacterDetail",
						episodeListObject.all_type_scene.get(0).need_ticket_total
								+ "");
				// The mapped list is stored as buying episodes and also updates the stored episode
				// titles.
				ArrayList<BuyingEpisodeObject> epiList = mappingBuyingEpisode(episodeListObject, Integer.parseInt(lastCharacter));
				mDBUtils.insertBuyingEpisodeList(epiList);
				// update title for history
				mDBUtils.updateEpisodeTitle(epiList);
	}
}
