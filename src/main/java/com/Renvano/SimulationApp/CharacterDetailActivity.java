/*
 * Shows one character's image, name and episode list, and runs the chain of yes/no popups that
 * leads from an episode to buying, downloading or playing it. onCreate reads the character from
 * the launching Intent. Depending on static flags in SimulationApplication and on whether
 * PlayActivity was the caller, it shows a purchase or next-episode prompt at once or defers one.
 * The episode list is built when onUserExist reports success or when retry() repeats it, and
 * handleCharacterEpisodeResult fills mList and shows any deferred popup. The purchase paths share
 * mRetryAPICode, mRetryAPI, mIsPlayBegin and mMyPoint with the base activity, so retry() can
 * replay the step that failed.
 */
package com.Renvano.SimulationApp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renvano.SimulationApp.Adapters.EpisodeAdapter;
import com.Renvano.SimulationApp.Application.SimulationApplication;
import com.Renvano.SimulationApp.Object.AllTypeScene;
import com.Renvano.SimulationApp.Object.BuyingEpisodeObject;
import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DBUtils;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.JSONUtils;
import com.Renvano.SimulationApp.Utils.MyPopupCallBack;
import com.Renvano.SimulationApp.Utils.Utils;
import com.ixbevia.flower.R;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CharacterDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private CorrectSizeUtil mCorrectSize = null;
	private ListView mLsvEpisode = null;
	private EpisodeAdapter mAdapter = null;
	private Button mBtnBack = null;
	private ImageView mImgMain = null;
	private TextView mTxtCharacterName = null;

	/**
	 * Stays -1 unless the Intent carries "characterid". Database lookups use it as text through
	 * mCharacterId + "".
	 */
	private int mCharacterId = -1;
	private String mCharacterImageMain = "";
	private String mCharacterName = "";
	/**
	 * Episode number as text, taken from the Intent only when PlayActivity is the caller.
	 * checkNextEpisode parses it to an int.
	 */
	private String mLastEpisode = "";
	/**
	 * Read from the extra "typesccene". checkProlog compares it with "0".
	 */
	private String mTypeScene = "";

	/**
	 * retry() treats RETRY_API_INIT as "reload the episode list" and this value as "repeat the
	 * purchase".
	 */
	private final int RETRY_API_BUY = 1;
	/**
	 * These two flags form a handshake. showPopupRequire needs mList filled, so if onCreate wants
	 * it before the list has loaded it sets isPopupNeedShow, and handleCharacterEpisodeResult
	 * shows the popup once the data arrives.
	 */
	private boolean isEpisodeListLoaded = false;
	private boolean isPopupNeedShow = false ;
	/**
	 * Set true only in onUserExist. While it is false, retry() repeats the user check instead of
	 * any later step.
	 */
	boolean isCheckUserExistSuccess = false;
	boolean closeAppCauseBuy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_character_detail);
		// Its success callback onUserExist loads the episode list into mLsvEpisode, which initView
		// assigns further down in this method.
		checkUserExist();
		mCorrectSize = new CorrectSizeUtil(this);
		mCorrectSize.correctWithParentPadding(findViewById(R.id.rlt_root));
		isCheckUserExistSuccess = false;
		
		Intent i = getIntent();
		if (i != null && i.hasExtra("characterid")) {
			mCharacterId = i.getIntExtra("characterid", -1);
			mCharacterImageMain = i.getStringExtra("characterimage");
			mCharacterName = i.getStringExtra("charactername");
			mTypeScene = i.getStringExtra("typesccene");
			// This branch handles a successful ticket purchase made for a chosen episode. The
			// static flag is cleared first so the branch runs once per time it is set, and the
			// "episode" and "character" extras (the keys showPricePopup sends to ShopActivity)
			// reopen the price popup.
			if (SimulationApplication.isSuccessTicketBuyEpisodeChoosen){
				SimulationApplication.isSuccessTicketBuyEpisodeChoosen = false ;
				
				String episode = "";
				String character = "";
				
				
				if (i.hasExtra("episode")) {
					episode = i.getStringExtra("episode");
				}
				if (i.hasExtra("character")) {
					character = i.getStringExtra("character");
				}
				
				// Both extras must be non-empty. Otherwise no database lookup happens and no popup
				// is shown.
				if (!episode.equals("") && !character.equals("")){
					BuyingEpisodeObject mEpisode = mDBUtils.selectBuyingEpisode(
							character, episode);
					
					showPricePopup(mEpisode);
				}
				
			}else {
				String parentActivity = i.getStringExtra("parentactivity");
	
				// Follow-up offers are made only when the screen is opened from PlayActivity with
				// "parentactivity" set to "PlayActivity".
				if (parentActivity != null && parentActivity.equals("PlayActivity")) {
					mLastEpisode = i.getStringExtra("episode");
					// In the prolog case there are two routes. A normal return shows
					// showPopupRequire now, or defers it until the list loads. A return after
					// gotoShop instead clears the shop flag and offers episode 1 if a ticket
					// purchase succeeded.
					if (checkProlog()) {
						if (!SimulationApplication.isFromDetailToShop) {
							if (isEpisodeListLoaded) {
								isPopupNeedShow = false ;
								showPopupRequire();
							}else {
								isPopupNeedShow = true ;
							}
						}else {
							// This is a toggle and not an assignment, but the branch is only
							// reached when the flag is true, so it always ends false here.
							// gotoShop flips it back to true.
							SimulationApplication.isFromDetailToShop = !SimulationApplication.isFromDetailToShop;
							if (SimulationApplication.isBuySuccessTicket) {
								SimulationApplication.isBuySuccessTicket = !SimulationApplication.isBuySuccessTicket ;
								showPopupRequireBuyFirstEpisode();
							}
						}
					} else {
						// Any other character or scene type goes on to offer the episode after
						// mLastEpisode.
						checkNextEpisode();
					}
	
				}
			}
		}

		// Runs after the Intent is parsed, because it shows mCharacterImageMain and
		// mCharacterName.
		initView();
		

		// Row taps do nothing here. clickEpisode is public and is not called from this class.
		mLsvEpisode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Looks up episode 1 of this character in the database and does nothing if it is already
	 * bought. Otherwise it asks for confirmation with the episode's name, number and price. On yes
	 * with enough tickets, playback starts from the beginning; with too few tickets, a second
	 * dialog offers the shop.
	 */
	private void showPopupRequireBuyFirstEpisode() {

		BuyingEpisodeObject b = mDBUtils.selectBuyingEpisode(
				mCharacterId + "",String.valueOf(1));
		if (!b.is_bought) {
			String title = getResources().getString(
					R.string.popup_txt_title_confirm);
			String ok = getResources().getString(R.string.popup_btn_yes);
			String cancel = getResources().getString(R.string.popup_btn_no);

			String detail = String.format(getResources().getString(
					R.string.popup_txt_require_ticket_after_buy), b.episode_name, b.episode,b.need_ticket_total);

			final BuyingEpisodeObject episode = b;

			showYesNoDialog(new String[] { ok, cancel, title, detail },
					new MyPopupCallBack() {

						@Override
						public void ok(String[] s) {
						}

						@Override
						public void ok() {
							// mMyPoint comes from setPoint. For example, with 5 tickets a price of
							// 3 proceeds, while a price of 8 opens the shop dialog.
							if (mMyPoint >= episode.need_ticket_total) {

								mIsPlayBegin = true;
								
								// The retry state is set before any network step, so a failure in
								// the version check or download lets retry() repeat the purchase.
								mRetryAPICode = RETRY_API_BUY;
								mRetryAPI = 0;

								

								if (mDBUtils.isEpisodeDownloaded(
										episode.character_id + "",
										episode.episode + "")) {

									checkEpisodeVersion(episode);

								} else {
									checkDowload(episode);
								}

							} else {
								String ok = getResources().getString(
										R.string.popup_btn_yes);
								String cancel = getResources().getString(
										R.string.popup_btn_no);
								String title = getResources().getString(
										R.string.popup_txt_title_confirm);
								String error = getResources().getString(
										R.string.popup_txt_not_enough_ticket_go_to_shop);
								showYesNoDialog(new String[] { ok, cancel,
										title, error }, new MyPopupCallBack() {

									@Override
									public void ok(String[] s) {
									}

									@Override
									public void ok() {
										gotoShop();
									}

									@Override
									public void cancel() {
									}
								});
							}

						}

						@Override
						public void cancel() {
						}
					});

		}
	}

	/**
	 * The first-read flag is cleared before the dialog appears, so every later call takes the else
	 * branch even if the user cancels. On a first read, yes leads to showPopupRequireTicket. After
	 * that, a bought episode 1 leads to showPopupWantToReadStory, and an unbought one leads to a
	 * suggestion that opens showPopupRequireBuyFirstEpisode.
	 */
	private void showPopupRequire() {
		if (mShared.getFirstReadProlog()) {
			mShared.setFirstReadProlog(false);

			String title = getResources().getString(
					R.string.popup_txt_title_confirm);
			String ok = getResources().getString(R.string.popup_btn_yes);
			String cancel = getResources().getString(R.string.popup_btn_no);

			// Taken from mList and not from the database, so this is null until the list has
			// loaded or when no row has episode 1. In that case nothing is shown, but the
			// first-read flag has already been cleared.
			BuyingEpisodeObject b = getFirstEpisode();
			if (b!= null) {
				String detail = String.format(getResources().getString(
						R.string.popup_txt_first_read_prolog), b.episode_name, b.episode);

				showYesNoDialog(new String[] { ok, cancel, title, detail },
						new MyPopupCallBack() {

							@Override
							public void ok(String[] s) {

							}

							@Override
							public void ok() {
								showPopupRequireTicket();
							}

							@Override
							public void cancel() {
								
							}

						});
			}
		} else {
			BuyingEpisodeObject b = mDBUtils.selectBuyingEpisode(
					mCharacterId + "", String.valueOf(1));
			if (b.is_bought) {
				showPopupWantToReadStory();
			} else {
				String title = getResources().getString(
						R.string.popup_txt_title_confirm);
				String ok = getResources().getString(R.string.popup_btn_yes);
				String cancel = getResources().getString(R.string.popup_btn_no);

				String detail = getResources().getString(
						R.string.popup_txt_suggest_buy_ticket_detail);
				showYesNoDialog(new String[] { ok, cancel, title, detail },
						new MyPopupCallBack() {

							@Override
							public void ok(String[] s) {

							}

							@Override
							public void ok() {
								showPopupRequireBuyFirstEpisode();
							}

							@Override
							public void cancel() {
							}

						});
			}
		}

		
	}

	/**
	 * Shows episode 1's price from mList. A yes always goes to the shop, whatever the ticket
	 * count.
	 */
	private void showPopupRequireTicket() {
		String title = getResources()
				.getString(R.string.popup_txt_title_confirm);
		String ok = getResources().getString(R.string.popup_btn_yes);
		String cancel = getResources().getString(R.string.popup_btn_no);

		BuyingEpisodeObject b = getFirstEpisode();
		if (b != null) {
			String detail = String.format(
					getResources().getString(R.string.popup_txt_require_ticket),
					b.episode_name, b.episode,b.need_ticket_total);
			showYesNoDialog(new String[] { ok, cancel, title, detail },
					new MyPopupCallBack() {

						@Override
						public void ok(String[] s) {

						}

						@Override
						public void ok() {
							gotoShop();
						}

						@Override
						public void cancel() {
							
						}
					});
		}
	}

	/**
	 * Flipping the static flag marks that the shop was opened from here. onCreate's prolog branch
	 * flips it back, so two calls with no return in between would leave it false.
	 */
	private void gotoShop() {
		SimulationApplication.isFromDetailToShop = !SimulationApplication.isFromDetailToShop;
		Intent i = new Intent(this, ShopActivity.class);
		i.putExtra("firsttimegotoshop", true);
		startActivityForResult(i, BUY_REQUEST_CODE);
	}

	/**
	 * Linear scan that returns the first row with episode == 1. It returns null for an empty list.
	 */
	private BuyingEpisodeObject getFirstEpisode() {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).episode == 1) {
				return mList.get(i);
			}
		}
		return null;
	}

	/**
	 * The outcome depends on episode 1 in the database. If it is bought, a second dialog chooses
	 * between starting over (ok, mIsPlayBegin true) and continuing (cancel, false), and both go on
	 * to a version check or download. If it is not bought and tickets are enough, it starts from
	 * the beginning. Otherwise goToShopBuyTicket runs.
	 */
	private void showPopupWantToReadStory() {
		BuyingEpisodeObject b = mDBUtils.selectBuyingEpisode(
				mCharacterId + "", String.valueOf(1));
		String episodeTitle = b.episode_title;
		
		String ok = getResources().getString(R.string.popup_btn_yes);
		String cancel = getResources().getString(R.string.popup_btn_no);
		String title = getResources()
				.getString(R.string.popup_txt_title_confirm);
		if (episodeTitle != null && episodeTitle.equals("")) {
			
		}

		String detail = String.format(getResources().getString(
				R.string.popup_txt_want_to_read_story), b.episode_name, b.episode);
		
		final BuyingEpisodeObject b1 = b;
		
		// showYesNoDiaLog with a trailing true is a different base method from showYesNoDialog,
		// used only here.
		showYesNoDiaLog(new String[] { ok, cancel, title, detail },
				new MyPopupCallBack() {

					@Override
					public void ok(String[] s) {

					}

					@Override
					public void ok() {

						if (b1.is_bought) {
							showYesNoDialogLong(
	
									new String[] {
											CharacterDetailActivity.this
													.getString(R.string.save_play_begin),
											CharacterDetailActivity.this
													.getString(R.string.save_play_continue),
											CharacterDetailActivity.this
													.getString(R.string.popup_txt_title_confirm),
											CharacterDetailActivity.this
													.getString(R.string.save_play_message_isnotbought) },
											
									new MyPopupCallBack() {
												@Override
												public void ok(
														String[] s) {
												}

												@Override
												public void ok() {
													mIsPlayBegin = true;
													mRetryAPICode = RETRY_API_BUY;
													mRetryAPI = 0;
													DLog.e("episode price", b1.need_ticket_total+"");
													if (mDBUtils.isEpisodeDownloaded(
															b1.character_id + "",
															b1.episode + "")) {

														checkEpisodeVersion(b1);

													} else {
														checkDowload(b1);
													}

												}

												@Override
												public void cancel() {
													mIsPlayBegin = false;
													mRetryAPICode = RETRY_API_BUY;
													mRetryAPI = 0;
													DLog.e("episode price", b1.need_ticket_total+"");
													if (mDBUtils.isEpisodeDownloaded(
															b1.character_id + "",
															b1.episode + "")) {

														checkEpisodeVersion(b1);

													} else {
														checkDowload(b1);
													}
												}
												});
						} else if (mMyPoint >= b1.need_ticket_total) {

							mIsPlayBegin = true;
							
							mRetryAPICode = RETRY_API_BUY;
							mRetryAPI = 0;

							

							if (mDBUtils.isEpisodeDownloaded(
									b1.character_id + "",
									b1.episode + "")) {

								checkEpisodeVersion(b1);

							} else {
								// Only this path uses the two-argument checkDowload overload,
								// passing false.
								checkDowload(b1, false);
							}

						} else {
							goToShopBuyTicket();
						}

					}

					@Override
					public void cancel() {
					}
				}, true);
	}

	/**
	 * Offers the episode after the one just played. For example, if mLastEpisode is "3", episode 3
	 * and then episode 4 are looked up. The offer is made only if both return EXIST and episode 4
	 * has is_playfinish == 0. Any exception, including a null or non-numeric mLastEpisode from
	 * Integer.parseInt, is swallowed, and then no popup appears.
	 */
	private void checkNextEpisode() {
		boolean isRead = false ;
		int lastCharacter = mCharacterId;
		String lastEpisode = mLastEpisode;

		try {
			int episodeInt = Integer.parseInt(lastEpisode);

			int existed = mDBUtils.checkBuyingEpisode(lastCharacter,
					episodeInt);
			if (existed == DBUtils.EXIST) {
				// check whether the next episode exists locally
				int existBuyingEpisode = mDBUtils.checkBuyingEpisode(lastCharacter, episodeInt + 1);
				if (existBuyingEpisode == DBUtils.EXIST){
					// only offer the next episode if it has not been played to the end yet
					BuyingEpisodeObject buyingObj = mDBUtils.selectBuyingEpisode(lastCharacter+"",(episodeInt+1)+"");
					if (buyingObj.is_playfinish != 0){
						isRead = true ;
					}
					if (!isRead){

						if (!buyingObj.is_bought) {
	
							// An unbought next episode goes through the same read-then-price
							// prompts as a list click. A bought one asks whether to start over or
							// continue.
							handleBuyEpisode(buyingObj);
						} else {
							// The first button sets mIsPlayBegin true and the second sets it
							// false. Both then go on to the same version check or download.
							showYesNoDialogLong(
	
									new String[] {
											getString(R.string.save_play_begin),
											getString(R.string.save_play_continue),
											getString(R.string.popup_txt_title_confirm),
											getString(R.string.save_play_message_isnotbought) },
	
									new MyPopupCallBack() {
	
										@Override
										public void ok(String[] s) {
										}
	
										@Override
										public void ok() {
											mIsPlayBegin = true;
											mRetryAPICode = RETRY_API_BUY;
											mRetryAPI = 0;


											if (mDBUtils.isEpisodeDownloaded(
													buyingObj.character_id + "",
													buyingObj.episode + "")) {
	
												checkEpisodeVersion(buyingObj);
	
											} else {
												checkDowload(buyingObj);
											}
	
										}
	
										@Override
										public void cancel() {
											mIsPlayBegin = false;
											mRetryAPICode = RETRY_API_BUY;
											mRetryAPI = 0;
	
											if (mDBUtils.isEpisodeDownloaded(
													buyingObj.character_id + "",
													buyingObj.episode + "")) {
	
												checkEpisodeVersion(buyingObj);
	
											} else {
												checkDowload(buyingObj);
											}
	
										}
	
									});
	
						}
					}
					
				}
			}

			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the character id is 24 and the scene type is "0". Every other combination
	 * makes onCreate call checkNextEpisode instead.
	 */
	private boolean checkProlog() {
		if (mCharacterId == 24 && mTypeScene.equals("0")) {
			return true;
		}
		return false;
	}

	/**
	 * The flag is set before the load, so if loading fails, retry() skips the user check and goes
	 * straight to the step named by mRetryAPICode.
	 */
	@Override
	public void onUserExist(String userName) {
		super.onUserExist(userName);
		isCheckUserExistSuccess = true;
		initListEpisode();
	}

	@SuppressLint("NewApi")
	private void initView() {
		mBtnBack = (Button) findViewById(R.id.btn_back_correlation);
		mBtnBack.setOnClickListener(this);
		mImgMain = (ImageView) findViewById(R.id.img_character_detail);
		mTxtCharacterName = (TextView) findViewById(R.id.txt_character_name);

		mImgMain.setImageURI(Utils.getImageUri(this, mCharacterImageMain));
		mTxtCharacterName.setText(mCharacterName);

		mLsvEpisode = (ListView) findViewById(R.id.lsv_episode);
		// View.setScrollBarSize exists only from API 16, which is why NewApi is suppressed. For
		// example, a screen rate of 1.5 gives 7 × 1.5 = 10.5, which is cast to 10 pixels.
		if (Build.VERSION.SDK_INT > 15) {
			mLsvEpisode.setScrollBarSize((int) (7 * mCorrectSize
					.getScreenRate()));
		}

	}

	/**
	 * A new list is made on each call, so a retried load does not add to old rows. The adapter
	 * holds this same list object, which is why mList.add followed by notifyDataSetChanged updates
	 * the rows.
	 */
	private void initListEpisode() {
		mList = new ArrayList<BuyingEpisodeObject>();
		mAdapter = new EpisodeAdapter(this, mList);
		mLsvEpisode.setAdapter(mAdapter);
		initListEpisode(mCharacterId + "");
	}

	@Override
	public synchronized void onClick(View v) {
		// The switch runs only when clickAction() returns true.
		if (ClickUtil.getInstance(mActivity).clickAction()) {
			switch (v.getId()) {

			case R.id.btn_back_correlation:
				onBackPressed();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Unwraps the response with JSONUtils and parses it with Gson into AllTypeScene. A null or
	 * empty all_type_scene returns early and leaves isEpisodeListLoaded false, so a deferred popup
	 * stays pending. Otherwise the rows are mapped for this character, stored in the database,
	 * appended to mList, and the popup is shown once before the adapter refreshes.
	 */
	@Override
	protected void handleCharacterEpisodeResult(String successString) {
		Gson gson = new Gson();
		String res = JSONUtils.getResponseString(successString);
		AllTypeScene api = gson.fromJson(res, AllTypeScene.class);

		if (api == null || api.all_type_scene == null
				|| api.all_type_scene.size() == 0) {
			return;
		}
		
		// Logs only the price of the first row. The size check above makes get(0) valid here.
		DLog.e("success CharacterDetail", api.all_type_scene.get(0).need_ticket_total+"");
		
		ArrayList<BuyingEpisodeObject> buyingList = mappingBuyingEpisode(api,
				mCharacterId);
		
		// The insert runs before the title update over the same list of rows.
		mDBUtils.insertBuyingEpisodeList(buyingList);
		mDBUtils.updateEpisodeTitle(buyingList);
		for (BuyingEpisodeObject item : buyingList) {
			mList.add(item);
		}

		isEpisodeListLoaded = true ;
		if(isPopupNeedShow){
			// The flag is known to be true here, so the toggle clears it and the popup cannot show
			// twice.
			isPopupNeedShow = !isPopupNeedShow ;
			showPopupRequire();
		}
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void retry() {
		// Retry order matters. The user check must succeed first, then RETRY_API_INIT reloads the
		// episode list, and RETRY_API_BUY repeats the last purchase.
		if (!isCheckUserExistSuccess) {
			checkUserExist();
		}

		else if (mRetryAPICode == RETRY_API_INIT) {
			DLog.e("retry", "retry initListEpisode");
			initListEpisode();
		}

		else if (mRetryAPICode == RETRY_API_BUY) {
			DLog.e("retry", "retry buy");
			// Repeats the purchase with the base fields mTypeSceneCurrent and mEpisodeCurrent, not
			// with a row from mList.
			buyEpisode(mCharacterId, mTypeSceneCurrent, mEpisodeCurrent);
		}

	}

	@Override
	public void closeApplication() {
		super.closeApplication();
	}

	/**
	 * position indexes mList directly, and ArrayList.get throws for an index outside 0..size-1.
	 * The retry code is set first so a failed version check or download repeats the purchase.
	 */
	private void playEpisode(int position) {
		mRetryAPICode = RETRY_API_BUY;
		mRetryAPI = 0;

		BuyingEpisodeObject episode = mList.get(position);

		DLog.e("episode price", episode.need_ticket_total+"");
		
		if (mDBUtils.isEpisodeDownloaded(episode.character_id + "",
				episode.episode + "")) {

			checkEpisodeVersion(episode);

		} else {
			checkDowload(episode);
		}

	}

	/**
	 * An unbought row opens the purchase prompts. For a bought row, "begin" sets mIsPlayBegin true
	 * and "continue" sets it false, and then the episode is read again from mList at the same
	 * position.
	 */
	public synchronized void clickEpisode(final int position) {
		if (ClickUtil.getInstance(mActivity).clickAction()) {
			final BuyingEpisodeObject episode = mList.get(position);
			if (!episode.is_bought) {

				handleBuyEpisode(episode);
			} else {

				showYesNoDialogLong(

						new String[] {
								getString(R.string.save_play_begin),
								getString(R.string.save_play_continue),
								getString(R.string.popup_txt_title_confirm),
								getString(R.string.save_play_message_isnotbought) },

						new MyPopupCallBack() {

							@Override
							public void ok(String[] s) {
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
	}

	/**
	 * Asks whether the user wants to read the episode. Only a yes moves on to the price popup, and
	 * cancel does nothing.
	 */
	private void handleBuyEpisode(final BuyingEpisodeObject episode) {
		String episodeTitle = episode.episode_name;
		
		String ok = getResources().getString(R.string.popup_btn_yes);
		String cancel = getResources().getString(R.string.popup_btn_no);
		String title = getResources()
				.getString(R.string.popup_txt_title_confirm);
		if (episodeTitle != null && episodeTitle.equals("")) {
			
		}

		String detail = String.format(getResources().getString(
				R.string.popup_txt_want_to_read_story), episode.episode_name,episode.episode);
		showYesNoDialog(new String[] { ok, cancel, title, detail },
				new MyPopupCallBack() {

					@Override
					public void ok(String[] s) {

					}

					@Override
					public void ok() {
						showPricePopup(episode);
					}

					@Override
					public void cancel() {
					}
				});
	}

	/**
	 * With enough tickets, a downloaded episode goes to the version check and one not yet
	 * downloaded goes to checkBuy. With too few tickets, a second dialog can open ShopActivity,
	 * passing the episode and character under the keys onCreate reads after a successful ticket
	 * purchase.
	 */
	private void showPricePopup(final BuyingEpisodeObject episode) {
		String ok = getResources().getString(R.string.popup_btn_yes);
		String cancel = getResources().getString(R.string.popup_btn_no);
		String title = getResources()
				.getString(R.string.popup_txt_title_confirm);
		String detail = String.format(getResources().getString(
				R.string.popup_txt_episode_price), episode.need_ticket_total);

		showYesNoDialog(new String[] { ok, cancel, title, detail },
				new MyPopupCallBack() {

					@Override
					public void ok(String[] s) {

					}

					@Override
					public void ok() {
						if (mMyPoint >= episode.need_ticket_total) {

							mRetryAPICode = RETRY_API_BUY;
							mRetryAPI = 0;

							if (mDBUtils.isEpisodeDownloaded(
									episode.character_id + "",
									episode.episode + "")) {

								checkEpisodeVersion(episode);

							} else {
								checkBuy(episode);
							}

						} else {
							String ok = getResources().getString(
									R.string.popup_btn_yes);
							String cancel = getResources().getString(
									R.string.popup_btn_no);
							String title = getResources().getString(
									R.string.popup_txt_title_confirm);
							String error = getResources().getString(
									R.string.popup_txt_not_enough_ticket_go_to_shop);
							showYesNoDialog(new String[] { ok, cancel, title,
									error }, new MyPopupCallBack() {

								@Override
								public void ok(String[] s) {
								}

								@Override
								public void ok() {
									Intent i = new Intent(
											CharacterDetailActivity.this,
											ShopActivity.class);
									i.putExtra("episode", episode.episode + "");
									i.putExtra("character", episode.character_id
											+ "");
									i.putExtra("buyepisodenoenoughticket", true);
									startActivityForResult(i, BUY_REQUEST_CODE);
									// This activity finishes right after starting the shop, so
									// this instance does not stay to receive BUY_REQUEST_CODE.
									finish();
								}

								@Override
								public void cancel() {
								}
							});
						}

					}

					@Override
					public void cancel() {
					}
				});
	}

	/**
	 * Stores the price in mPrice, then buys only an unbought episode whose price is not -1. Any
	 * other episode, such as a bought one or one priced -1, goes straight to downloadEpisode with
	 * the ids as text.
	 */
	protected void checkBuy(BuyingEpisodeObject episode) {
		mPrice = episode.need_ticket_total;
		if (!episode.is_bought && episode.need_ticket_total != -1) {
			buyEpisode(episode.character_id, episode.type_scene, episode.episode);
		} else {
			downloadEpisode(episode.character_id + "", episode.episode + "",
					episode.type_scene + "");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so a download failure shows the error popup whatever the
		// request code was.
		if (resultCode == DownloadActivity.INTENT_RESULT_DOWNLOAD_FAIL) {
			showDownloadErrorDialog();
		} else if (resultCode == PlayActivity.REQUEST_CODE) {
			
		}
	}

	/**
	 * Every callback is empty, so the close button only acknowledges the error.
	 */
	private void showDownloadErrorDialog() {
		MyPopupCallBack callBack = new MyPopupCallBack() {

			@Override
			public void ok(String[] s) {
			}

			@Override
			public void ok() {

			}

			@Override
			public void cancel() {
			}
		};

		String ok = getResources().getString(R.string.popup_btn_close);
		String error = getResources().getString(
				R.string.popup_txt_download_fail_detail);
		String title = getResources().getString(R.string.popup_txt_title_error);

		showOKDialog(new String[] { ok, title, error }, callBack);

	}

	/**
	 * mMyPoint is updated only when the layout has txt_main_point, so without that view the ticket
	 * checks keep the previous value. For example, "12" gives 12, and non-numeric text makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	@Override
	public void setPoint(String point) {
		if (findViewById(R.id.txt_main_point) != null) {
			TextView txtPoint = (TextView) findViewById(R.id.txt_main_point);
			txtPoint.setText(point);
			mMyPoint = Integer.parseInt(point);
		}
	}

}
