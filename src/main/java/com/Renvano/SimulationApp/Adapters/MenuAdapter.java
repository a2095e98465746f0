/*
 * Backs a two-page ViewPager on TopActivity. Page 0 is a blank view whose taps go straight to the
 * activity's own click handler. Page 1 is the menu layout, and each of its seven buttons reports
 * its view id to TopActivity.menuClick. Both pages are scaled with the adapter's CorrectSizeUtil
 * before they are added to the pager.
 */
package com.Renvano.SimulationApp.Adapters;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Renvano.SimulationApp.TopActivity;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.ixbevia.flower.R;

public class MenuAdapter extends PagerAdapter implements View.OnClickListener {

	private TopActivity mActivity = null;

	private CorrectSizeUtil mCorrect = null;
	
	public MenuAdapter(TopActivity activity) {
		mActivity = activity;
		mCorrect = new CorrectSizeUtil(mActivity);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself as its key, so an identity comparison
		// matches a page to its view.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		View v;
		if (position == 0) {
			v = new View(mActivity);
			// TopActivity is passed as the listener, so it must implement View.OnClickListener.
			v.setOnClickListener(mActivity);
		} else {
			v = LayoutInflater.from(mActivity).inflate(R.layout.layout_menu, null);
			setClickListener(v);
		}
		mCorrect.correctSize(v);
		collection.addView(v);
		return v;
	}

	
	/**
	 * ========================================================== Click Listener
	 **/

	private void setClickListener(View viewRoot) {
		viewRoot.findViewById(R.id.btn_menu_story).setOnClickListener(this);
		viewRoot.findViewById(R.id.btn_menu_character).setOnClickListener(this);
		viewRoot.findViewById(R.id.btn_menu_config).setOnClickListener(this);
		viewRoot.findViewById(R.id.btn_menu_shop).setOnClickListener(this);
		viewRoot.findViewById(R.id.btn_menu_news).setOnClickListener(this);
		viewRoot.findViewById(R.id.btn_menu_qa).setOnClickListener(this);
		viewRoot.findViewById(R.id.btn_menu_wabubana_blog).setOnClickListener(this);
	}

	@Override
	public synchronized void onClick(View v) {
		// The activity chooses the action from the button id; synchronized on the adapter, these
		// calls never overlap.
		mActivity.menuClick(v.getId());
	}
}
