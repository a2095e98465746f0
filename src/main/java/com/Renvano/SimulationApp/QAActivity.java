/*
 * Shows questions from the server in a ListView. An answer panel can lie over the list. As in the
 * news screen, creating the activity starts the base class's user check. The first onUserExist
 * calls getQA, which posts the device data to the question endpoint, retries on network failure
 * and hands the JSON to handleQAResult to fill the list through QAAdapter. The back action first
 * slides the answer panel out if it is showing, and only then leaves the screen.
 */
package com.Renvano.SimulationApp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renvano.SimulationApp.Adapters.QAAdapter;
import com.Renvano.SimulationApp.Object.QAObject;
import com.Renvano.SimulationApp.Utils.APICallBack;
import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.ConstantsUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.Utils;
import com.ixbevia.flower.R;
import com.google.gson.Gson;

import java.util.HashMap;

public class QAActivity extends BaseActivity implements View.OnClickListener {
	private CorrectSizeUtil mCorrectSize = null;
	/**
	 * True until the first onUserExist, which keeps getQA to one call even though checkUserExist
	 * also runs in onResume.
	 */
	private boolean isStart = true;
	
	/**
	 * While this panel is VISIBLE, the back action hides it instead of leaving the activity.
	 */
	private RelativeLayout mRltAnswer = null;
	private Button mBtnBack = null;
	private ListView mLsvQA = null;
	private QAAdapter mAdapter = null;
	QAObject obj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_qa);
		mCorrectSize = new CorrectSizeUtil(this);
		mCorrectSize.correctWithParentPadding(findViewById(R.id.rlt_root));
		
		initView();
		checkUserExist();
	}

	@SuppressLint("NewApi")
	private void initView() {
		mBtnBack = (Button)findViewById(R.id.btn_back_correlation);
		mBtnBack.setOnClickListener(this);
		mLsvQA = (ListView) findViewById(R.id.lsv_qa);
		mRltAnswer = (RelativeLayout) findViewById(R.id.rlt_qa_answer);
		
		// setScrollBarSize needs API 16, hence the NewApi suppression. The width of 6 is scaled by
		// the screen rate, so a rate of 1.5 gives 9 px. Older devices hide the vertical bar
		// instead.
		if (Build.VERSION.SDK_INT >= 16) {
			mLsvQA.setScrollBarSize((int)(6.0 * mCorrectSize.getScreenRate()));
		} else {
			mLsvQA.setVerticalScrollBarEnabled(false);
		}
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
		// Clicks are acted on only when ClickUtil.clickAction() returns true.
		if(ClickUtil.getInstance(mActivity).clickAction()) {
			switch (v.getId()) {
				case R.id.btn_back_correlation:
					onBackPressed();
					break;
					
				default:
					break;
			}
		}
	}
	
	public void onBackPressed(){
		// The panel becomes GONE only when the slide-out animation ends, so a back press during
		// the animation starts comeOut again instead of leaving.
		if(mRltAnswer.getVisibility() == View.VISIBLE) {
			comeOut();
			return;
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkUserExist();
	}
	
	@Override
	public void retry() {
		// Resumes the step that was running: the user check while isChekingUserExist is set,
		// otherwise the question request.
		if (isChekingUserExist)
			checkUserExist();
		else
			getQA();
	}
	
	@Override
	public void setPoint(String point) {
		if(findViewById(R.id.txt_main_point) != null)
			((TextView)findViewById(R.id.txt_main_point)).setText(point);
	}
	
	@Override
	public void onUserExist(String userName) {
		super.onUserExist(userName);
		if (isStart) {
			getQA();
			isStart = false;
		}
	}
	
	private void getQA() {
		HashMap<String, String> data = new HashMap<String, String>();
        data.put("key_id", "jnapp-v1");
        data.put("device_id", Utils.getDeviceId(this));
        data.put("version_name", "1.0");
        
        Utils.LoadJSON(this, data, ConstantsUtil.URL_API_GET_QUESTION, new APICallBack() {
			
			@Override
			public void uiStart() {}
			
			@Override
			public void uiEnd() {}
			
			@Override
			public void success(String successString, int type) {
				// A response for which checkMaintainAndBanned returns true is not logged or
				// parsed.
				if (!checkMaintainAndBanned(successString)) {
					DLog.e("qa ress", successString + "");
					handleQAResult(successString);
				}
			}
			
			@Override
			public void networkFail() {
				DLog.e("api retry get QA", mRetryAPI + "");
				// The shared mRetryAPI counter triggers an immediate resend until it reaches 4.
				// The dialog then resets it to 1, so three more failures (2, 3, 4) show the dialog
				// again.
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
					getQA();
				}
			}
			
			@Override
			public void fail(String failString) {}
		});
	}
	
	private void handleQAResult(String successString) {
		Gson gson;
        gson = new Gson();

        // Unlike the news screen, the raw JSON is not saved here; only the parsed object is kept
        // in obj.
        obj = gson.fromJson(successString, QAObject.class);

        mAdapter = new QAAdapter(this, obj.junonboyapp.response.result);
        // Setting a new adapter replaces any earlier list contents.
        mLsvQA.setAdapter(mAdapter);
	}
	
	private void comeOut() {
		// The panel stays VISIBLE while the slide-out animation plays, and the listener sets it
		// GONE once the animation ends.
		Animation animOut = AnimationUtils.loadAnimation(this, R.anim.anim_right_gone);
		animOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mRltAnswer.setVisibility(View.GONE);
			}
		});
		mRltAnswer.startAnimation(animOut);
	}
}
