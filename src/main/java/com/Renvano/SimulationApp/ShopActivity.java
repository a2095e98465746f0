package com.Renvano.SimulationApp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Renvano.SimulationApp.Application.SimulationApplication;
import com.Renvano.SimulationApp.Items.BuyOptionItem;
import com.Renvano.SimulationApp.Items.PurchaseItem;
import com.Renvano.SimulationApp.Sounds.Effects;
import com.Renvano.SimulationApp.Utils.APICallBack;
import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.ConstantsUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.MyPopupCallBack;
import com.Renvano.SimulationApp.Utils.Utils;
import com.ixbevia.flower.R;
import com.ixbevia.flower.billing.Billing;

import java.util.HashMap;

/**
 * Ticket shop. It shows the five ticket packs of SimulationApplication.mMapBuyOption and buys one
 * through the billing service. A paid pack is stored locally first and then sent to the server
 * (process_save_ticket). Only the server's answer deletes the record and adds the tickets, so a
 * record that could not be sent stays for BackgroundUtil to send later. Results never come back
 * through onActivityResult, because every new screen finishes the others, so after a purchase the
 * shop hands back to the screen that asked for tickets through the static flags and the history.
 */
public class ShopActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * mAPICode of the ticket request, so that retry() sends it again.
	 */
	private static final int API_PROCESS_SAVE_TICKET = 23;

	private CorrectSizeUtil mCorrectSize = null;

	private Button mBtnBack = null;

	/**
	 * The purchase whose request was sent last and has not been answered yet.
	 */
	private PurchaseItem mPurchaseSending = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		mCorrectSize = new CorrectSizeUtil(this);
		mCorrectSize.correctWithParentPadding(findViewById(R.id.rlt_root));

		initView();
		// The ticket count comes with the user check, which also lets touches through.
		checkUserExist();
	}

	private void initView() {
		mBtnBack = (Button) findViewById(R.id.btn_back_correlation);
		mBtnBack.setOnClickListener(this);

		initPack(R.id.btn_buy_240, SimulationApplication.sProduct240);
		initPack(R.id.btn_buy_720, SimulationApplication.sProduct720);
		initPack(R.id.btn_buy_1300, SimulationApplication.sProduct1300);
		initPack(R.id.btn_buy_2000, SimulationApplication.sProduct2000);
		initPack(R.id.btn_buy_4000, SimulationApplication.sProduct4000);
	}

	/**
	 * Shows the tickets and the price of one pack on its button.
	 */
	private void initPack(int buttonId, String sku) {
		Button btnPack = (Button) findViewById(buttonId);
		BuyOptionItem option = SimulationApplication.mMapBuyOption.get(sku);
		if (option != null) {
			btnPack.setText(String.format(getResources().getString(R.string.shop_txt_pack),
					option.ticketPurchase, option.chargeAmount));
		}
		btnPack.setOnClickListener(this);
	}

	@Override
	public synchronized void onClick(View v) {
		if (ClickUtil.getInstance(mActivity).clickAction()) {
			switch (v.getId()) {
				case R.id.btn_back_correlation:
					onBackPressed();
					break;
				case R.id.btn_buy_240:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					buyTicket(SimulationApplication.sProduct240);
					break;
				case R.id.btn_buy_720:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					buyTicket(SimulationApplication.sProduct720);
					break;
				case R.id.btn_buy_1300:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					buyTicket(SimulationApplication.sProduct1300);
					break;
				case R.id.btn_buy_2000:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					buyTicket(SimulationApplication.sProduct2000);
					break;
				case R.id.btn_buy_4000:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					buyTicket(SimulationApplication.sProduct4000);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Asks the billing service for the pack. Unpaid, it only says so and nothing changes.
	 */
	private void buyTicket(String sku) {
		BuyOptionItem option = SimulationApplication.mMapBuyOption.get(sku);
		Billing.Purchase purchase = null;
		if (option != null) {
			purchase = Billing.buy(sku);
		}
		if (purchase == null) {
			showBuyFailDialog();
			return;
		}

		PurchaseItem item = new PurchaseItem();
		item.setmSku(option.ticketSku);
		item.setChargeAmount(option.chargeAmount);
		item.setTicketPurchase(option.ticketPurchase);
		item.setCompoPurchase(option.compoPurchase);
		item.setTransactionId(purchase.orderId);
		item.setPurchaseToken(purchase.purchaseToken);
		item.setPurchaseJSON(purchase.originalJson);
		item.setSignature(purchase.signature);

		// Stored before it is sent, so that a purchase whose request gets no answer is not lost.
		mDBUtils.InsertAndUpdatePurchase(item);

		mRetryAPI = 0;
		saveTicket(item);
	}

	/**
	 * Sends the purchase with the same fields as BackgroundUtil.updateTicket.
	 */
	private void saveTicket(final PurchaseItem item) {
		mAPICode = API_PROCESS_SAVE_TICKET;
		mPurchaseSending = item;

		HashMap<String, String> data = Utils.getBasicApiHashData(this);
		data.put(ConstantsUtil.PARAMS_TICKET, item.getPurchaseToken());
		data.put(ConstantsUtil.PARAMS_CHARGE_AMOUNT, String.valueOf(item.getChargeAmount()));
		data.put(ConstantsUtil.PARAMS_TRANSACTION_ID, item.getTransactionId());
		data.put(ConstantsUtil.PARAMS_COMBO_TYPE, String.valueOf(item.getCompoPurchase()));
		data.put(ConstantsUtil.PARAMS_RECEIPT, item.getPurchaseJSON());

		Utils.LoadJSON(this, data, ConstantsUtil.URL_API_PROCESS_SAVE_TICKET, new APICallBack() {
			@Override
			public void uiStart() {}

			@Override
			public void uiEnd() {}

			@Override
			public void success(String successString, int type) {
				// A maintenance or ban answer leaves the record for BackgroundUtil to send later.
				if (!checkMaintainAndBanned(successString)) {
					mRetryAPI = 0;
					handleSaveTicket(item);
				}
			}

			@Override
			public void networkFail() {
				DLog.e("api retry", mRetryAPI + "");
				// Failures 1 to 3 send again at once, the fourth shows the retry dialog.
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
					saveTicket(item);
				}
			}

			@Override
			public void fail(String failString) {}
		});
	}

	/**
	 * The server has the purchase: the record is deleted first, then the tickets are added, as in
	 * BackgroundUtil.updateTicket. Then the shop hands back to the screen that asked for tickets.
	 */
	private void handleSaveTicket(PurchaseItem item) {
		mPurchaseSending = null;
		mDBUtils.DeleteRecordPurchase(item.getTransactionId());

		int point = mMyPoint + item.getTicketPurchase();
		mShared.savePoint(String.valueOf(point));
		setPoint(String.format("%03d", point));

		Intent i = getIntent();
		if (i.getBooleanExtra(ConstantsUtil.INTENT_BUY_EPISODE, false)) {
			// CharacterDetailActivity finished itself when it opened the shop for this episode. It is
			// started again with the episode and character, and then shows that episode's price.
			SimulationApplication.isSuccessTicketBuyEpisodeChoosen = true;
			SimulationApplication.mApplication.BackPreviousShopToDetailBoughtTicket(this,
					i.getStringExtra(ConstantsUtil.INTENT_EPISODE), i.getStringExtra("character"));
		} else if (i.getBooleanExtra(ConstantsUtil.INTENT_FIRSTTIME_GO_TO_SHOP, false)) {
			// The prolog flow of CharacterDetailActivity, which offers the first episode when it
			// comes back. isFromDetailToShop is left as CharacterDetailActivity set it.
			SimulationApplication.isBuySuccessTicket = true;
			SimulationApplication.mApplication.BackPrevious(this);
		}
		// Opened from the menu or the ticket count, the shop stays open and shows the new count.
	}

	private void showBuyFailDialog() {
		String ok = getResources().getString(R.string.popup_btn_close);
		String error = getResources().getString(R.string.popup_txt_buy_fail_detail);
		String title = getResources().getString(R.string.popup_txt_title_error);
		showOKDialog(new String[]{ok, title, error}, new MyPopupCallBack() {

			@Override
			public void ok(String[] resources) {
			}

			@Override
			public void ok() {
			}

			@Override
			public void cancel() {
			}
		});
	}

	@Override
	public void retry() {
		if (mAPICode == API_PROCESS_SAVE_TICKET && mPurchaseSending != null) {
			saveTicket(mPurchaseSending);
		} else {
			super.retry();
		}
	}

	@Override
	public void setPoint(String point) {
		// mMyPoint follows the count shown, and the tickets of a purchase are added to it.
		if (findViewById(R.id.txt_main_point) != null) {
			((TextView) findViewById(R.id.txt_main_point)).setText(point);
			mMyPoint = Integer.parseInt(point);
		}
	}
}
