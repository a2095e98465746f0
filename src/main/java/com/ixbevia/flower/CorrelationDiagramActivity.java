/*
 * Shows a correlation diagram image inside a scroll view, and asks the server whether to show a
 * button that opens the hidden diagram screen. onCreate scales the layout, wires both buttons to
 * onClick and starts the server check. The check's success callback sets the hidden button's
 * visibility, and network failures loop back into the check through the shared retry counter.
 * onWindowFocusChanged then centres the image once the layout has sizes.
 */
package com.ixbevia.flower;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.Renvano.SimulationApp.BaseActivity;
import com.Renvano.SimulationApp.Object.CharacterObject;
import com.Renvano.SimulationApp.Utils.APICallBack;
import com.Renvano.SimulationApp.Utils.ConstantsUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.JSONUtils;
import com.Renvano.SimulationApp.Utils.MyPopupCallBack;
import com.Renvano.SimulationApp.Utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CorrelationDiagramActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so the value is shared by every instance; onCreate sets it to the design value -139
	 * scaled by the screen rate.
	 */
	public static int CORRELATION_ITEM_PADDING = -139;
	private CorrectSizeUtil mCorrelationCorrectSize = null;

	Button mBtnBack = null;
	Button mBtnHidden = null;
	ScrollView mScrollCorrelationDgr = null;
	ImageView mImgCorrelationDrg = null;
	/**
	 * Passed to the give-up dialog; all three callbacks are empty, so answering the dialog starts
	 * no new retry.
	 */
	MyPopupCallBack mMyCallbackEmpty = new MyPopupCallBack() {

		@Override
		public void ok(String[] value) {
		}

		@Override
		public void ok() {
		}

		@Override
		public void cancel() {
		}
	};
	/**
	 * Cleared on the first window focus so the centring scroll runs once and later focus changes
	 * keep the user's scroll position.
	 */
	private boolean mFirstStart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.checkUser = true;
		mCorrelationCorrectSize = new CorrectSizeUtil(this);
		// Scales the design padding -139 by the screen rate, and the int cast truncates toward
		// zero. For example, a rate of 0.5 gives -69 on every creation.
		CORRELATION_ITEM_PADDING = (int) (mCorrelationCorrectSize.getScreenRate() * -139);
		setContentView(R.layout.activity_correlation_diagram);

		mCorrelationCorrectSize.correctWithParentPadding(findViewById(R.id.rlt_root));

		mBtnBack = (Button) findViewById(R.id.btn_back_correlation);
		mBtnHidden = (Button) findViewById(R.id.btn_hidden_correlation);
		mScrollCorrelationDgr = (ScrollView) findViewById(R.id.scroll_imagediagram);
		mImgCorrelationDrg = (ImageView) findViewById(R.id.img_correlation_background);
		mBtnBack.setOnClickListener(this);
		mBtnHidden.setOnClickListener(this);
		checkCanShowHiddenDiagram();

	}

	/**
	 * Sends the first stored character's id and the device id to the play-finish endpoint; a
	 * result field of "1" in the reply shows the hidden button, and any other value hides it.
	 */
	private void checkCanShowHiddenDiagram() {
		final CharacterObject mCorrelationCharacter = mDBUtils.selectFirstCharacter();
		HashMap<String, String> mGetPlayFinishData = new HashMap<String, String>();
		mGetPlayFinishData.put("key_id", "jnapp-v1");
		mGetPlayFinishData.put("device_id", Utils.getDeviceId(CorrelationDiagramActivity.this));
		mGetPlayFinishData.put("version_name", "1.0");
		mGetPlayFinishData.put("character_id", mCorrelationCharacter.character_id + "");

		Utils.LoadJSON(this, mGetPlayFinishData, ConstantsUtil.URL_API_GET_PLAY_FINISH, new APICallBack() {

			@Override
			public void uiStart() {

			}

			@Override
			public void uiEnd() {

			}

			@Override
			public void success(String successString, int type) {
				// Stops here when the reply reports maintenance or a ban; otherwise the retry
				// counter is reset so later failures get a full set of retries.
				if (checkMaintainAndBanned(successString))
					return;
				mRetryAPI = 0;
				String res = JSONUtils.getResponseString(successString);
				try {
					if (new JSONObject(res).getString("result").equals("1")) {
						mBtnHidden.setVisibility(View.VISIBLE);
					} else
						mBtnHidden.setVisibility(View.GONE);
					
				} catch (JSONException e) {
					// A reply without a readable result field leaves the button's visibility
					// unchanged.
					e.printStackTrace();
				}
			}

			@Override
			public void networkFail() {
				// Each network failure calls the check again until the counter reaches 4. From 0,
				// failures one to three retry and the fourth shows the dialog; the counter is then
				// set to 1 rather than 0.
				mRetryAPI++;
				if (mRetryAPI >= 4) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mRetryAPI = 1;
							showYesNoDialog(null, mMyCallbackEmpty);
						}
					});
					return;
				}
				checkCanShowHiddenDiagram();
			}

			@Override
			public void fail(String failString) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_correlation:
			onBackPressed();
			break;
		case R.id.btn_hidden_correlation:
			Intent i = new Intent(this, HiddenCorrelationDiagramActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	@Override
	public void setPoint(String point) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mFirstStart) {
			mFirstStart = false;
			// Scrolls to half of the image height minus the resized screen height, which centres
			// the image vertically. An image 2000 pixels tall with a resized screen height of 1200
			// scrolls to 400.
			mScrollCorrelationDgr.scrollTo(
					0,
					(mImgCorrelationDrg.getHeight() - CorrectSizeUtil
							.getValueAfterResize(mCorrelationCorrectSize.screenHeightOriginal)) / 2);
		}

	}
}
