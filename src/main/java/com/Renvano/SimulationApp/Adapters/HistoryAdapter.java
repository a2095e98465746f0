/*
 * Shows history entries as title and content rows. The "#hiroin#" placeholder in both texts is
 * replaced with the name set through setUserName. Rows are inflated and scaled once per recycled
 * view, and their texts are rebound on every getView call.
 */
package com.Renvano.SimulationApp.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Renvano.SimulationApp.Object.HistoryDetailObject;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.ixbevia.flower.R;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

	private ArrayList<HistoryDetailObject> mList = null;
	private LayoutInflater mInflater = null;
	private CorrectSizeUtil mCorrect = null;
	/**
	 * Until setUserName is called, the placeholder is simply removed, so "#hiroin# smiled" becomes
	 * " smiled".
	 */
	private String mUserName = "";
	
	public HistoryAdapter(Activity activity, ArrayList<HistoryDetailObject> list) {
		mList = list;
		mInflater = LayoutInflater.from(activity);
		mCorrect = new CorrectSizeUtil(activity);
	}

	/**
	 * Only rows bound after this call use the new name; rows already on screen keep their old text
	 * until they are bound again.
	 */
	public void setUserName(String username) {
		mUserName = username;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = mInflater.inflate(R.layout.layout_history_item, null);
			mCorrect.correctSize(v);
		}

		// Because the count equals the list size, the modulo leaves the position unchanged.
		// character_name and content must be non-null for the replacements.
		HistoryDetailObject currentItem = mList.get(position % mList.size());
		
		TextView title = (TextView)v.findViewById(R.id.txt_history_title);
		title.setText(currentItem.character_name.replace("#hiroin#", mUserName));
		TextView txtContent = (TextView)v.findViewById(R.id.txt_history_content);
		txtContent.setText(currentItem.content.replace("#hiroin#", mUserName));

		return v;
	}
}
