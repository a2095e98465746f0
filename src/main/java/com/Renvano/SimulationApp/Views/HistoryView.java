/*
 * Panel that inflates the history layout into itself and lists history entries that DBUtils loads
 * for a character and episode. setDBUtils must be called before updateHistory. Each update builds
 * a new adapter, so setUserName reaches only the current adapter and does nothing before the first
 * update. The close button hides the panel and calls showMenu on the context, so the context must
 * be a PlayActivity.
 */
package com.Renvano.SimulationApp.Views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.Renvano.SimulationApp.Adapters.HistoryAdapter;
import com.Renvano.SimulationApp.Object.HistoryDetailObject;
import com.Renvano.SimulationApp.PlayActivity;
import com.Renvano.SimulationApp.Utils.DBUtils;
import com.ixbevia.flower.R;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class HistoryView extends RelativeLayout 
{
	private Context mContext = null;
	private DBUtils mDbUtils = null;
	private ListView mLsvHistory = null;
	private ArrayList<HistoryDetailObject> mList = null;
	private HistoryAdapter mAdapter = null;

	@SuppressWarnings("deprecation")
	public HistoryView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public HistoryView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;
		initView();
	}

	public HistoryView(Context context) 
	{
		super(context);
		mContext = context;
		initView();
	}
	
	@SuppressWarnings("deprecation")
	private void initView()
	{
		LayoutInflater.from(mContext).inflate(R.layout.layout_history, this);
		// Passing null still makes the panel clickable, so taps on it are consumed and do not
		// reach views beneath it.
		this.setOnClickListener(null);
		mLsvHistory = (ListView) findViewById(R.id.lsv_history);
		
		findViewById(R.id.btn_history_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public synchronized void onClick(View view) 
			{
				setVisibility(View.GONE);
				((PlayActivity)mContext).showMenu();
			}
		});
	}
	
	public void setDBUtils(DBUtils db)
	{
		mDbUtils = db;
	}
	
	public void setUserName(String username)
	{
		// Before updateHistory has run there is no adapter, and the name is dropped.
		if(mAdapter != null)
			mAdapter.setUserName(username);
	}
	
	public void updateHistory(String characterId, String episode)
	{
		mList = mDbUtils.getHistoryDetail(characterId, episode);
		// Replaces the previous adapter, so any user name set on it earlier is not carried over.
		mAdapter = new HistoryAdapter((Activity)mContext, mList);
		mLsvHistory.setAdapter(mAdapter);
	}
}
