/*
 * Lists news items, each row pairing a title with a WebView that renders the item's HTML body.
 * Rows are inflated and scaled once. The WebView settings, content, background and zoom are
 * reapplied on every getView call, so a recycled row always shows its current item's body.
 */
package com.Renvano.SimulationApp.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Renvano.SimulationApp.Object.NewsObject;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.ixbevia.flower.R;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

	private Activity mActivity = null;
	private ArrayList<NewsObject.ResponseObject.ResultObject.NewsItem> mList = null;
	private LayoutInflater mInflater = null;
	private CorrectSizeUtil mCorrect = null;

	public NewsAdapter(Activity activity, ArrayList<NewsObject.ResponseObject.ResultObject.NewsItem> list) {
		mActivity = activity;

		mList = list;

		mInflater = LayoutInflater.from(activity);

		mCorrect = new CorrectSizeUtil(activity);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
	@Override
	public View getView(final int finalPosition, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			v = mInflater.inflate(R.layout.layout_news_item, null);
			mCorrect.correctSize(v);
		}

		// Because the count equals the list size, the modulo leaves the position unchanged.
		NewsObject.ResponseObject.ResultObject.NewsItem currentItem = mList.get(finalPosition % mList.size());

		TextView txt_new_title = (TextView) v.findViewById(R.id.txt_new_title);
		txt_new_title.setText(currentItem.title);

		WebView wv_content = (WebView) v.findViewById(R.id.wv_content);

		WebSettings settings = wv_content.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setDefaultTextEncodingName("utf-8");

		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		wv_content.setWebViewClient(new WebViewClient());
		// With a null base URL, the body string is rendered directly as UTF-8 HTML; the
		// transparent background then lets the row's own background show through.
		wv_content.loadDataWithBaseURL(null, currentItem.body, "text/html", "UTF-8", null);
		wv_content.setBackgroundColor(mActivity.getResources().getColor(android.R.color.transparent));
		// The initial scale is a percentage derived from the screen rate and rounded down: rate
		// 1.0 gives 206 and rate 0.5 gives 103.
		wv_content.setInitialScale((int) Math.floor(206.4f * CorrectSizeUtil.getInstance(mActivity).getScreenRate()));

		return v;
	}

}
