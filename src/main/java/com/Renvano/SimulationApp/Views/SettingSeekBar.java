/*
 * Wraps an inflated SeekBar with a separate ImageView thumb whose left margin follows the
 * progress. The public setters and getter forward to the inner SeekBar. Each change event goes
 * first to the optional outside listener and then repositions the thumb. The context is cast to
 * Activity, so it must be one.
 */
package com.Renvano.SimulationApp.Views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.ixbevia.flower.R;

public class SettingSeekBar extends RelativeLayout{
	private Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Inflating with this view as the root returns the root, so this field refers to this view
	 * itself.
	 */
	private RelativeLayout mLayout;		//View for inflater 
	
	private SeekBar mSBPosition; 
	private ImageView mImgThumb;
	private SeekBar.OnSeekBarChangeListener mListener;
	
	public SettingSeekBar(Context context) {
		super(context);
		init(context);
	}
		
	public SettingSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SettingSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		mActivity = (Activity) context;
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = (RelativeLayout) mInflater.inflate(R.layout.layout_setting_seekbar, this);
		
		new CorrectSizeUtil(mActivity);

		// Register listener
		initListener();
	}
	
	/**
	 * May be null; each forwarded callback checks for that.
	 */
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener sbListener) {
		mListener = sbListener;
	}
	
	public void setMax(int max) {
		mSBPosition.setMax(max);
	}
	
	public void setProgress(int progress) {
		mSBPosition.setProgress(progress);
	}
	
	public int getProgress() {
		return mSBPosition.getProgress();
	}
	
	/**
	 * Binds the children and installs the forwarding listener; it runs from init, so the setters
	 * can use mSBPosition right after construction.
	 */
	private void initListener() {
		mSBPosition = (SeekBar) mLayout.findViewById(R.id.sb_position);
		mImgThumb = (ImageView) mLayout.findViewById(R.id.img_thumb);
		
		mSBPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mListener != null)
					mListener.onStopTrackingTouch(seekBar);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (mListener != null)
					mListener.onStartTrackingTouch(seekBar);
			}
			
			@Override
			public void onProgressChanged(SeekBar sb, int progress, boolean touch) {
				if (mListener != null)
					mListener.onProgressChanged(sb, progress, touch);
				
				// Change thumb position
				mActivity.runOnUiThread(new Runnable() {
					
					public void run() {
						// Uses the layout-param widths, so both views need fixed pixel widths. For
						// example, a width of 400, a thumb of 40, a max of 100 and progress of 50
						// give 360, a ratio of 3.6 and a left margin of 180.
						int dstWidth = mSBPosition.getLayoutParams().width - mImgThumb.getLayoutParams().width;
						float ratio = dstWidth * 1.0f / mSBPosition.getMax();
						
						int xPos = Math.round(mSBPosition.getProgress() * ratio);
						
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImgThumb.getLayoutParams();
						
						lp.leftMargin = xPos;
						mImgThumb.setLayoutParams(lp);
					}
				});
				
			}
		});
		
	}
}
