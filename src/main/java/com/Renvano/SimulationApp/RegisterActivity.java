/*
 * Lets a new user choose a name and register it with the server. Opening the screen first deletes
 * downloaded files, the saved session and the local database. Pressing the name button in register
 * mode validates the name and shows an error popup on failure. Otherwise register posts the name
 * with device and push data, retrying on network failure. On success, handleSuccessString returns
 * RESULT_OK, saves the name and closes the screen once the server confirms the user exists.
 */
package com.Renvano.SimulationApp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Renvano.SimulationApp.Application.SimulationApplication;
import com.Renvano.SimulationApp.Sounds.Effects;
import com.Renvano.SimulationApp.Utils.APICallBack;
import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.ConstantsUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DBUtils;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.DownloadManager;
import com.Renvano.SimulationApp.Utils.JSONUtils;
import com.Renvano.SimulationApp.Utils.MyPopupCallBack;
import com.Renvano.SimulationApp.Utils.Utils;
import com.Renvano.SimulationApp.Utils.ValidationUtils;
import com.ixbevia.flower.R;

import java.util.HashMap;

public class RegisterActivity extends BaseNoAPIActivity implements View.OnClickListener {
	private CorrectSizeUtil mCorrect = null;
	
	private Button mBtnBack = null;
	private Button mBtnChangeUserName = null;
	private TextView mTxtTitle = null;
	private EditText mEdtId = null;
	/**
	 * True unless the starting Intent carries a "registermode" extra. When it is false, the name
	 * button does nothing.
	 */
	private boolean isRegisterMode = true;
	/**
	 * Counts consecutive network failures of register. Unlike in the other screens, this counter
	 * is declared in this class.
	 */
	private int mRetryAPI = 0;
	
	/**
	 * Read from the input field in checkRegister, sent as first_name and saved locally only on a
	 * confirmed registration.
	 */
	private String mUserName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_change_user_name);
		
		super.onCreate(savedInstanceState);
		// Each opening wipes downloaded files, the session and the database, so any earlier local
		// user data is gone before registration starts.
		DownloadManager manager = new DownloadManager(this, null);
		manager.clearAllFile();
		mShared.clearSession();
		DBUtils dbUtil = new DBUtils(this);
		dbUtil.clearDB();
		
		Intent i = getIntent();
		// Without the extra the default of true stands. With it, the extra's boolean decides,
		// falling back to false.
		if (i != null && i.hasExtra("registermode")) {
			isRegisterMode = i.getBooleanExtra("registermode", false);
		}
		
		mCorrect = new CorrectSizeUtil(this);
		mCorrect.correctWithParentPadding(findViewById(R.id.rlt_root));
		
		initView();
	}

	private void initView() {
		mBtnBack = (Button)findViewById(R.id.btn_back_correlation);
		mTxtTitle = (TextView) findViewById(R.id.txt_backup_title);
		mEdtId = (EditText) findViewById(R.id.edt_username);
		mBtnChangeUserName = (Button) findViewById(R.id.btn_change_user_name);
		
		mTxtTitle.getPaint().setFakeBoldText(true);
		
		mBtnBack.setOnClickListener(this);
		mBtnChangeUserName.setOnClickListener(this);
		
		// In register mode the back button is hidden, leaving the hardware back action as the only
		// way out.
		if (isRegisterMode) {
			findViewById(R.id.btn_back_correlation).setVisibility(View.GONE);
		}
	}
	
	@Override
	public synchronized void onClick(View v) {
		if(ClickUtil.getInstance(mActivity).clickAction()) {
			switch (v.getId()) {
				case R.id.btn_back_correlation:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, RegisterActivity.this);
					// The on-screen back button only finishes this activity, whereas the hardware
					// back action in onBackPressed also calls SimulationApplication.clearActivity.
					finish();
					break;
					
				case R.id.btn_change_user_name:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, RegisterActivity.this);
					// Outside register mode the click plays the sound and goes no further.
					if (isRegisterMode)
						checkRegister();
					break;
					
				default:
					break;
			}
		}
	}
	
	private void checkRegister() {
		mUserName = mEdtId.getText().toString();
		// An empty name has its own message, and any other failure shows the
		// popup_txt_invalid_username_lt_16 message.
		int validUsername = ValidationUtils.validateUsername(mUserName);
        if (validUsername == ValidationUtils.SUCCESS) {
        	register();
		} else {
			String yes = getResources().getString(R.string.popup_btn_close);
			String title = getResources().getString(R.string.popup_txt_title_error);
			String detail = getResources().getString(R.string.popup_txt_invalid_username_lt_16);
			if (validUsername == ValidationUtils.FAIL_USERNAME_EMPTY)
				detail = getResources().getString(
						R.string.popup_txt_invalid_username_empty);
			showOKDialog(new String[] { yes, title, detail },
					new MyPopupCallBack() {

						@Override
						public void ok(String[] s) {}
						
						@Override
						public void ok() {}
						
						@Override
						public void cancel() {}
					});
		}
	}
	
	private void register() {
		DLog.e("call API register", "number : " + mRetryAPI);
		HashMap<String, String> data = new HashMap<String, String>();
        data.put("key_id", "jnapp-v1");
        data.put("device_id", Utils.getDeviceId(this));
        data.put("version_name", "1.0");
        // The push id stored in shared preferences is sent with the request, and the referral,
        // email and user-agent fields are sent as empty strings.
        data.put("device_push", mShared.getGCMId());
        data.put("first_name", mUserName);
        data.put("introduction_code", "");
        data.put("email_address", "");
        data.put("os_type", "ANDROID");
        data.put("user_agent", "");
        
        Utils.LoadJSON(this, data, ConstantsUtil.URL_API_REGISTER, new APICallBack() {
			
			@Override
			public void uiStart() {}
			
			@Override
			public void uiEnd() {}
			
			@Override
			public void success(String successString, int type) {
				if (!checkMaintainAndBanned(successString)) {
					// A successful response clears the failure count, so later failures start
					// again from 0.
					mRetryAPI = 0;
					DLog.e("register success", successString);
					handleSuccessString(successString);
				}
			}
			
			@Override
			public void fail(String failString) {
				// A server error offers the same retry as the fourth network failure.
				showYesNoDialog(null, callbackEmpty);
			}
			
			@Override
			public void networkFail() {
				// Starting from 0, failures 1 to 3 resend at once and the fourth shows the retry
				// dialog. retry then sets the count to 1, so the dialog returns after three more
				// failures.
				mRetryAPI++;
				if (mRetryAPI >= 4) {
					showYesNoDialog(null, callbackEmpty);
				} else {
					register();
				}
			}
		});
	}
	
	@Override
	public void retry() {
		DLog.e("call API register_ retry command", "number : " + mRetryAPI);
		// Setting the count to 1 rather than 0 gives a retried attempt one fewer automatic resend.
		mRetryAPI = 1;
		register();
	}
	
	@Override
	public void setPoint(String point) {
	}

	private void handleSuccessString(String successString) {
		// Only when JSONUtils.getUserExist reports the user in the response is the name saved, the
		// first-start flag set and the screen closed with RESULT_OK.
		if (JSONUtils.getUserExist(successString)) {
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			mShared.saveUserName(mUserName);
			mShared.setFirstStart(true);
			finish();
		} else {
			// In this branch the result is set to RESULT_CANCELED but the activity stays open, so
			// the user can try again.
			setResult(RESULT_CANCELED, null);
		}
	}
	
	public void onBackPressed(){
		// super.onBackPressed is not called. The app-level clearActivity runs first, then this
		// screen finishes.
		SimulationApplication.clearActivity();
		finish();
	}
}
