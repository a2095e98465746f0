/*
 * Shows a list of news items from the server. Creating the activity sizes the layout, wires the
 * back button and starts the user check that the base class owns. When onUserExist first fires,
 * getNews posts the device data to the news endpoint and retries on network failure.
 * handleNewsResult then stores the raw JSON, parses it with Gson and builds one view per item
 * inside a LinearLayout.
 */
package com.Renvano.SimulationApp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renvano.SimulationApp.Adapters.NewsAdapter;
import com.Renvano.SimulationApp.Object.NewsObject;
import com.Renvano.SimulationApp.Utils.APICallBack;
import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.ConstantsUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.Utils;
import com.ixbevia.flower.R;
import com.google.gson.Gson;

import java.util.HashMap;

public class NewsActivity extends BaseActivity implements View.OnClickListener{
	private CorrectSizeUtil mCorrectSize = null;
	/**
	 * Stays true until the first onUserExist callback, so getNews runs once per activity instance
	 * even though the user check runs in onCreate and again in onResume.
	 */
	private boolean isStart = true;
	
	private Button mBtnBack = null;
	private LinearLayout mLsvNews = null;
	private NewsAdapter mAdapter = null;
	NewsObject obj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_news);
		mCorrectSize = new CorrectSizeUtil(this);
		mCorrectSize.correctWithParentPadding(findViewById(R.id.rlt_root));
		
		initView();
		checkUserExist();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mBtnBack = (Button)findViewById(R.id.btn_back_correlation);
		mBtnBack.setOnClickListener(this);
		mLsvNews = (LinearLayout) findViewById(R.id.lsv_news);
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
		// The click is handled only when ClickUtil.clickAction() returns true; otherwise it is
		// dropped.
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
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen, so on first launch the user is checked twice
		// (onCreate, then here); isStart limits the news request to the first result.
		checkUserExist();
	}
	
	@Override
	public void retry() {
		// Repeats whichever step was in progress: the user check while isChekingUserExist is set,
		// otherwise the news request.
		if (isChekingUserExist)
			checkUserExist();
		else
			getNews();
	}
	
	@Override
	public void setPoint(String point) {
		// The point label may be absent from this layout, so the text is set only when the view is
		// found.
		if(findViewById(R.id.txt_main_point) != null)
			((TextView)findViewById(R.id.txt_main_point)).setText(point);
	}
	
	@Override
	public void onUserExist(String userName) {
		super.onUserExist(userName);
		if (isStart) {
			getNews();
			isStart = false;
		}
	}
	
	private void getNews() {
		HashMap<String, String> data = new HashMap<String, String>();
        data.put("key_id", "jnapp-v1");
        data.put("device_id", Utils.getDeviceId(this));
        data.put("version_name", "1.0");
        
        Utils.LoadJSON(this, data, ConstantsUtil.URL_API_GET_NEWS, new APICallBack() {
			
			@Override
			public void uiStart() {}
			
			@Override
			public void uiEnd() {}
			
			@Override
			public void success(String successString, int type) {
				// When checkMaintainAndBanned returns true, the response is neither logged nor
				// shown.
				if (!checkMaintainAndBanned(successString)) {
					DLog.e("news ress", successString + "");
					handleNewsResult(successString);
				}
			}
			
			@Override
			public void networkFail() {
				DLog.e("api retry get news", mRetryAPI + "");
				// mRetryAPI is shared with the base class, and each network failure resends at
				// once until the count reaches 4. After the dialog resets it to 1, the third
				// further failure (2, 3, 4) brings the dialog back.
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
					getNews();
				}
			}
			
			@Override
			public void fail(String failString) {}
		});
	}

	private void handleNewsResult(String successString) {
		// The raw JSON is saved before parsing, so it is stored even if the Gson step or the
		// adapter throws.
		mShared.saveNewsAPI(successString);
		Gson gson;
        gson = new Gson();

        obj = gson.fromJson(successString, NewsObject.class);

        mAdapter = new NewsAdapter(this, obj.junonboyapp.response.result);
		// Old rows are removed first, so a repeated result replaces the list instead of being
		// appended to it.
		mLsvNews.removeAllViews();
        
        // Every row is built up front from the adapter and added directly, with no view recycling,
        // so all items exist at once.
        for (int i = 0; i < mAdapter.getCount(); i++) {
        	mLsvNews.addView(mAdapter.getView(i, null, null));
        }
	}
}
