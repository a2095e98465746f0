/*
 * Shows the web page named by the NotificationLink intent extra: each resume runs the user check
 * and loads that link, or leaves at once through onBackPressed when the extra is missing. http and
 * https links stay in the WebView, other non-empty URLs are handed to an external app, and an
 * empty URL loads nothing.
 */
package com.Renvano.SimulationApp;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.ixbevia.flower.R;

/**
 * @description WebView画面アクティビティ
 */
public class WebViewActivity extends BaseActivity implements android.view.View.OnClickListener {
	
	private WebView mWbvContent;
	private BroadcastReceiver mNetworkStateReceiver = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		final CorrectSizeUtil correctSize = new CorrectSizeUtil(this);
		correctSize.correctSize(findViewById(R.id.rlt_root));
		mWbvContent = (WebView) findViewById(R.id.wbv_content);
		// Software layering is set only on API 11 and later, where setLayerType exists.
		if (mWbvContent != null
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWbvContent.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		mWbvContent.getSettings().setJavaScriptEnabled(true);// JS有効化
		WebSettings webSettings = mWbvContent.getSettings();
		// Overview mode together with a wide viewport scales the page out to fit the screen width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		findViewById(R.id.btn_back_correlation).setOnClickListener(this);

		mWbvContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http/https以外のURLは外部アプリで開く
				if (url.startsWith("https://") || url.startsWith("http://")
						&& !(url == null || url.equals(""))) {
					// Returning false lets the WebView load web URLs itself; an empty URL falls
					// through to the return true below, so nothing loads.
					return false;
				} else if (url == null || url.equals("")) {
					
				} else {
					// Other schemes, such as mailto or tel, are sent to any app that handles
					// ACTION_VIEW.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						// No installed app handles this scheme: the link does nothing.
					}
				}
				return true;
			}
		});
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the link reloads each time the screen comes back to the front.
		if (!getIntent().hasExtra("NotificationLink")) {
			onBackPressed();
		} else {
			checkUserExist();
			mWbvContent.loadUrl(getIntent().getStringExtra("NotificationLink"));
		}
	}

	@Override
	public void retry() {
		// Repeats only the user check, and only while isChekingUserExist is set; page loads are
		// never retried here.
		if (isChekingUserExist) {
			checkUserExist();
		}
	}

	@Override
	public void setPoint(String point) {
		// Looks the label up on each call and skips the update when this layout has no such view.
		if (findViewById(R.id.txt_main_point) != null) {
			((TextView) findViewById(R.id.txt_main_point)).setText(point);
		}
	}

	@Override
	public void onUserExist(String ress) {
		super.onUserExist(ress);
	}
}
