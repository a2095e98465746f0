/*
 * Debounces taps: clickAction returns true for the first call and false for every later call until
 * mReleaseClick clears the flag one second later, or enableClick clears it at once. getInstance
 * keeps one shared instance and replaces it when asked for a different activity, first cancelling
 * the old instance's pending release.
 */
package com.Renvano.SimulationApp.Utils;

import android.app.Activity;
import android.os.Handler;

public class ClickUtil {
	private static ClickUtil mInstance = null;
	private boolean mClicked = false;
	private Activity mActivity = null;
	
	public ClickUtil(Activity activity) {
		mActivity = activity;
	}
	/*
	 * Trả về đối tượng ClickUtil cho activity hiện tại.
	 */
	public static ClickUtil getInstance(Activity activity) {
		if(mInstance != null)
		{
			if(mInstance.mActivity != activity)
			{
				mInstance.mHandler.removeCallbacks(mInstance.mReleaseClick);
				mInstance = new ClickUtil(activity);
			}
		}
		else
		{
			mInstance = new ClickUtil(activity);
		}
		
		return mInstance;
	}
	
	/*
	 * Kiểm tra sự kiện ấn vào.
	 */
	public synchronized boolean clickAction() {
		if(mClicked) {
			return false;
		} else {
			mClicked = true;
			// Example: a tap at 0 ms returns true, a tap at 500 ms returns false, and at 1000 ms
			// the flag clears, so the next tap returns true again.
			mHandler.postDelayed(mReleaseClick, 1000);
			return true;
		}
	}
	/*
	 * Cho phép ấn lại ngay.
	 */
	public synchronized void enableClick() {
		mClicked = false;
		mHandler.removeCallbacks(mReleaseClick);
	}
	
	private Runnable mReleaseClick = new Runnable() {
		@Override
		public void run() {
			mClicked = false;
		}
	};
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs this
	 * object, so ClickUtil must be created on a thread that has a looper.
	 */
	private Handler mHandler = new Handler();
	
}
