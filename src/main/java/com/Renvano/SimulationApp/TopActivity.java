/*
 * Runs the top screen: on creation it opens the news screen when launched through the matching
 * notice link, resizes the layout and wires a paged menu whose arrow blinks while page 0 rests.
 * Each resume runs the user check, and the onUserExist callback then fetches news. The news reply
 * toggles a new-news badge against the stored news string and may show a first-start popup that
 * can start the prologue episode. mIsGetNews tells retry which of those two requests to repeat,
 * and the inherited mRetryAPI counter limits automatic news retries.
 */
package com.Renvano.SimulationApp;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renvano.SimulationApp.Adapters.MenuAdapter;
import com.Renvano.SimulationApp.Application.SimulationApplication;
import com.Renvano.SimulationApp.Object.BuyingEpisodeObject;
import com.Renvano.SimulationApp.Object.NewsObject;
import com.Renvano.SimulationApp.Sounds.Effects;
import com.Renvano.SimulationApp.Utils.APICallBack;
import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.ConstantsUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.MyPopupCallBack;
import com.Renvano.SimulationApp.Utils.Utils;
import com.Renvano.SimulationApp.Views.PopupOnlyButtonView;
import com.ixbevia.flower.R;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * @description Top画面アクティビティ
 */
public class TopActivity extends BaseActivity implements android.view.View.OnClickListener {
	private CorrectSizeUtil mCorrectSize = null;// リサイズユーティリティ

	private Button mBtnBack = null;// 戻るボータン
	private Button mBtnStory = null;// ボータンシナリオ
	private Button mBtnCharacter = null;// ボータンキャラ
	private Button mBtnConfig = null;// ボータン設定
	private Button mBtnShop = null;// ボータンショップ
	private Button mBtnNews = null;// ボータンニュース
	private Button mBtnQA = null;// ボータンQ&A
	private Button mBtnKUDOUBlog = null;// ボータンKUDOUブログ

	/**
	 * Set by getNews and never cleared here, so once a news request has started, retry repeats the
	 * news fetch instead of the user check.
	 */
	private boolean mIsGetNews = false;
	/**
	 * True until the first window-focus event; onWindowFocusChanged uses it so the delayed opening
	 * slide of the menu pager runs once per instance.
	 */
	private boolean mFirstStart = true;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SimulationApplication.clearActivity();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top);
		Intent i = getIntent();
		// Only intents that carry a scheme reach the link check; a normal start has none and goes
		// straight to layout setup.
		if (i.getScheme() != null) {
			// When both scheme and host match, the news screen is started on top with the touch
			// sound, and this activity still finishes its own setup below.
			if (i.getData().getScheme().equals("blackflower")
					&& i.getData().getHost().equals("notice")) {
				Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);

				Intent intentNews = new Intent(this, NewsActivity.class);
				startActivity(intentNews);
			}
		}
		// 解像度を取得補正設定する
		mCorrectSize = new CorrectSizeUtil(this);
		mCorrectSize.correctWithParentPadding(findViewById(R.id.rlt_root));
		initView();
		initMenu();
		
	}

	/**
	 * Viewの初期設定
	 */
	private void initView() {
		mBtnBack = (Button) findViewById(R.id.btn_back_correlation);
		mBtnStory = (Button) findViewById(R.id.btn_story);
		mBtnCharacter = (Button) findViewById(R.id.btn_character);
		mBtnConfig = (Button) findViewById(R.id.btn_config);
		mBtnShop = (Button) findViewById(R.id.btn_shop);
		mBtnNews = (Button) findViewById(R.id.btn_news);
		mBtnQA = (Button) findViewById(R.id.btn_qa);
		mBtnKUDOUBlog = (Button) findViewById(R.id.btn_kudou_blog);
		
		// setOnClick
		mBtnBack.setOnClickListener(this);
		mBtnStory.setOnClickListener(this);
		mBtnCharacter.setOnClickListener(this);
		mBtnConfig.setOnClickListener(this);
		mBtnShop.setOnClickListener(this);
		mBtnNews.setOnClickListener(this);
		mBtnQA.setOnClickListener(this);
		mBtnKUDOUBlog.setOnClickListener(this);
		// The left my-page area and the slider area share the click handler, where any id other
		// than the back button toggles the menu pager.
		findViewById(R.id.rlt_mypage_left).setOnClickListener(this);
		findViewById(R.id.rlt_slider).setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public synchronized void onClick(View v) {
		// ClickUtil gates the whole handler; only the default branch calls enableClick afterwards.
		if (ClickUtil.getInstance(mActivity).clickAction()) {
			switch (v.getId()) {
			case R.id.btn_back_correlation:
				onBackPressed();
				break;
			default:
				ViewPager vp = (ViewPager) findViewById(R.id.menu_pager);
				// Toggles the pager: from page 0 it shows img_menu_top and slides to page 1; from
				// any other page it hides the image and slides back to 0. For example, a tap while
				// on page 1 hides the image and animates to page 0.
				if (vp.getCurrentItem() == 0) {
					findViewById(R.id.img_menu_top).setVisibility(View.VISIBLE);
					vp.setCurrentItem(1, true);
				}else{
					findViewById(R.id.img_menu_top).setVisibility(View.GONE);
					vp.setCurrentItem(0, true);
				}
				ClickUtil.getInstance(mActivity).enableClick();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back only asks to exit when no rlt_popup_root view is in the layout; while one is
		// present the key is ignored. super is never called, so back never finishes this activity
		// directly.
		View v = findViewById(R.id.rlt_popup_root);
		if (v == null) {
			showConfirmExitDialog();
		}

	}

	/**
	 * 終了確認Dialogの表示
	 */
	private void showConfirmExitDialog() {
		String ok = getResources().getString(R.string.popup_btn_yes);
		String cancel = getResources().getString(R.string.popup_btn_no);
		String title = getResources().getString(
				R.string.popup_txt_title_confirm);
		String detail = getResources().getString(
				R.string.popup_txt_confirm_exit);
		// Passed in the order ok, cancel, title, detail.
		String[] resources = { ok, cancel, title, detail };
		showYesNoDialog(resources, new MyPopupCallBack() {

			@Override
			public void ok(String[] resources) {

			}

			@Override
			public void ok() {
				// Confirming exit calls destroyAllActivity, pauseBGM and clearActivity in that
				// order; the other callbacks are empty, so cancel has no effect here.
				SimulationApplication.destroyAllActivity();
				SimulationApplication.pauseBGM();
				SimulationApplication.clearActivity();
			}

			@Override
			public void cancel() {

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including returns from the screens menuClick opens; the news
		// request follows only when onUserExist is called back.
		checkUserExist();
	}

	@Override
	public void retry() {
		// Picks the stage to repeat: the user check until getNews has run once, the news request
		// after that.
		if (!mIsGetNews) {
			checkUserExist();
		} else {
			getNews();
		}
	}

	@Override
	public void setPoint(String point) {
		// Looks the label up on each call and skips the update when the current layout has no such
		// view.
		if (findViewById(R.id.txt_main_point) != null) {
			((TextView) findViewById(R.id.txt_main_point)).setText(point);
		}
	}

	private void initMenu() {
		// MenuAdapter supplies the pages. onPageSelected and onPageScrollStateChanged are empty,
		// so the arrow and header image are driven by scroll positions alone.
		final ViewPager vp = (ViewPager) findViewById(R.id.menu_pager);
		MenuAdapter adapter = new MenuAdapter(TopActivity.this);
		vp.setAdapter(adapter);
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Re-entry point of the blink loop: if the arrow is still invisible, it calls
			// onPageScrolled(0, 0, 0) as if the pager rested on page 0, which shows the arrow
			// again and schedules the next hide.
			Runnable hideRunnable = new Runnable() {	
				@Override
				public void run() {
					if (findViewById(R.id.img_arrow_point) != null && findViewById(R.id.img_arrow_point).getVisibility()==View.INVISIBLE) {
						onPageScrolled(0, 0, 0);
					}
					
				}
			};
			
			@Override
			public void onPageSelected(int page) {
				
			}

			@Override
			public void onPageScrolled(int pos, float positionOffset,
					int positionOffsetPixels) {
				// Only a resting page 0 (position 0, offset 0) starts the blink; any other
				// position or offset hides both the arrow and the header image. For example,
				// dragging page 0 to offset 0.3 hides them, and settling back at 0.0 restarts the
				// cycle.
				if (pos == 0 && positionOffset == 0 && findViewById(R.id.img_arrow_point) != null) {
					// Drops a pending hideRunnable first, so a waiting reshow does not run
					// alongside the new cycle.
					findViewById(R.id.img_arrow_point).removeCallbacks(hideRunnable);
					findViewById(R.id.img_arrow_point).setVisibility(View.VISIBLE);
					findViewById(R.id.img_menu_top).setVisibility(View.VISIBLE);

					// 矢印を点滅させる
					findViewById(R.id.img_arrow_point).postDelayed(new Runnable() {	
						@Override
						public void run() {
							// Cycle: visible for 500 ms, then invisible for 3000 ms until
							// hideRunnable shows it again. The VISIBLE check ends the cycle once a
							// scroll has set the arrow GONE.
							if (findViewById(R.id.img_arrow_point) != null && findViewById(R.id.img_arrow_point).getVisibility()==View.VISIBLE) {
								findViewById(R.id.img_arrow_point).setVisibility(View.INVISIBLE);
								findViewById(R.id.img_arrow_point).postDelayed(hideRunnable, 3000);
							}
							
						}
					}, 500);
					
				}else{
					findViewById(R.id.img_menu_top).setVisibility(View.GONE);
					findViewById(R.id.img_arrow_point).setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	public void menuClick(int itemId) {
		// Each known menu id plays the touch sound and starts its screen, and unknown ids do
		// nothing. Unlike onClick, no branch here calls enableClick.
		if (ClickUtil.getInstance(mActivity).clickAction()) {
			switch (itemId) {
				case R.id.btn_menu_story:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					Intent intentHistory = new Intent(TopActivity.this,
							HistoryActivity.class);
					startActivity(intentHistory);
					break;
				case R.id.btn_menu_character:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					Intent intentCharacter = new Intent(TopActivity.this,
							CharacterActivity.class);
					startActivity(intentCharacter);
					break;
				case R.id.btn_menu_config:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					Intent intentConfig = new Intent(TopActivity.this,
							ConfigActivity.class);
					startActivity(intentConfig);
					break;
				case R.id.btn_menu_shop:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					Intent intentShop = new Intent(TopActivity.this,
							ShopActivity.class);
					startActivity(intentShop);
					break;
				case R.id.btn_menu_news:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					Intent intentNews = new Intent(TopActivity.this,
							NewsActivity.class);
					startActivity(intentNews);
					break;
				case R.id.btn_menu_qa:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					Intent intentQA = new Intent(TopActivity.this,
							QAActivity.class);
					startActivity(intentQA);
					break;
				case R.id.btn_menu_wabubana_blog:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					// The blog address opens in whatever app handles ACTION_VIEW. Any exception,
					// such as no handler, is swallowed, so the tap then only plays the sound.
					try {
						Intent intentBlog = new Intent(Intent.ACTION_VIEW, Uri.parse(ConstantsUtil.URL_BLOG));
						startActivity(intentBlog);
					} catch (Exception e) {
					}
					
					break;
				default:
					break;
			}
		}
	}
	@Override
	public void onUserExist(String ress) {
		super.onUserExist(ress);
		// The news request is chained after the user check, which is why retry needs mIsGetNews to
		// tell which stage to repeat.
		getNews();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus can change many times, and the flag limits this to the first event. After 500 ms
		// the pager animates to page 1 and img_menu_top is hidden, so the screen settles on the
		// second menu page.
		if (mFirstStart) {
			mFirstStart = false;
			final ViewPager vp = (ViewPager) findViewById(R.id.menu_pager);
			vp.postDelayed(new Runnable() {	
				@Override
				public void run() {
					vp.setCurrentItem(1, true);
					findViewById(R.id.img_menu_top).setVisibility(View.GONE);
				}
			}, 500);
		}
	}

	private void getNews() {
		// Set before the request is sent, so any later retry repeats getNews.
		mIsGetNews = true;
		HashMap<String, String> data = new HashMap<String, String>();
		// Apart from the device id from Utils.getDeviceId, the parameters are fixed literals.
		data.put("key_id", "jnapp-v1");
		data.put("device_id", Utils.getDeviceId(TopActivity.this));
		data.put("version_name", "1.0");
		Utils.LoadJSON(TopActivity.this, data, ConstantsUtil.URL_API_GET_NEWS,
				new APICallBack() {

					@Override
					public void uiStart() {
					}

					@Override
					public void uiEnd() {
					}

					@Override
					public void success(String successString, int type) {
						// Replies that checkMaintainAndBanned flags are dropped: no badge change
						// and no first-start popup.
						if (!checkMaintainAndBanned(successString)) {
							DLog.e("news ress", successString + "");
							Gson gson = new Gson();

							NewsObject newObj = gson.fromJson(successString,NewsObject.class);
							// The badge shows only when the raw reply differs from the string
							// mShared.getNewsData returns and the parsed result list is non-empty.
							// The stored string is not updated here. For example, a changed reply
							// with two results shows the badge, while an identical reply or an
							// empty result list hides it.
							if (!mShared.getNewsData().equals(successString)&& newObj != null 
									&& newObj.junonboyapp != null && newObj.junonboyapp.response != null
									&& newObj.junonboyapp.response.result != null
									&& newObj.junonboyapp.response.result.size() != 0) {
								if (findViewById(R.id.img_notice_new) != null) {
									findViewById(R.id.img_notice_new).setVisibility(View.VISIBLE);
								}
							} else {
								if (findViewById(R.id.img_notice_new) != null) {
									findViewById(R.id.img_notice_new).setVisibility(View.GONE);
								}
							}
							// Shown whenever mShared still reports a first start; its OK button
							// starts the prologue only while the prolog status is "0".
							if (mShared.getFirstStart()) {
								String ok = getResources().getString(R.string.popup_btn_firststart);
								String title = getResources().getString(R.string.popup_txt_title_firststart);
								String detail = getResources().getString(R.string.popup_txt_firststart_detail);
								String addDetail = getResources().getString(R.string.popup_txt_firststart_additional_detail);
								
								showFirstStartDialog(new String[] { ok, title,detail,addDetail }, new MyPopupCallBack() {
											@Override
											public void ok(String[] resources) {
											}

											@Override
											public void ok() {
												if(mShared.getPrologStatus().equals("0")) {
													// Describes episode 1 of character 0 with scene type
													// 0, marked bought, and passes it to
													// checkEpisodeVersion.
													BuyingEpisodeObject object = new BuyingEpisodeObject();
													object.character_id = 0;
													object.episode = 1;
													object.type_scene = 0;
													object.is_bought = true;
													checkEpisodeVersion(object);
												}
											}

											@Override
											public void cancel() {
									}
								},true);
							}
						}
					}

					@Override
					public void networkFail() {
						DLog.e("api retry get news", mRetryAPI + "");
						// Each network failure raises the shared counter. Below 4 the request
						// repeats at once; at 4 the counter resets to 1 and a dialog with
						// callbackEmpty is shown on the UI thread. Starting from 1, two silent
						// retries happen and the third failure shows the dialog.
						mRetryAPI++;
						if (mRetryAPI >= 4) {
							runOnUiThread(new Runnable() {
								public void run() {
									mRetryAPI = 1;
									showYesNoDialog(null, callbackEmpty);
								};
							});
						} else {
							getNews();
						}
					}

					@Override
					public void fail(String failString) {

					}
				});
	}
	
	/**
	 * resources must hold at least four strings in the order ok, title, detail, additional detail.
	 * Wrapping the work in runOnUiThread lets callers on any thread use it.
	 */
	public void showFirstStartDialog(final String[] resources,
			final MyPopupCallBack callback, final boolean isNeedAddDetail) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PopupOnlyButtonView pop = new PopupOnlyButtonView(TopActivity.this,true,true);
				pop.setType(PopupOnlyButtonView.POPUP_TYPE_OK_);
				String ok = resources[0];
				String title = resources[1];
				String detail = resources[2];
				String addDetail = resources[3];
				pop.setText(ok, "", title, detail, addDetail);
				pop.setCallBack(callback);
				pop.attachToParent((RelativeLayout) findViewById(R.id.rlt_root));
				// The empty click listener makes the popup consume taps, so they do not reach the
				// views beneath it.
				pop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {}
				});
				
				Effects.getInstance().soundTouch(Effects.SOUND_BACK_POPUP, TopActivity.this);
			}
		});
	}
}
