/*
 * A TextView that types out its text by showing one more character on each tick posted to a
 * Handler. The ticks start from mIndex. Once mIndex passes the text length, the ticks stop and the
 * listener is told one second later.
 */
package com.Renvano.SimulationApp.Views;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import com.Renvano.SimulationApp.Utils.TextTypeListener;

public class Typewriter extends TextView{
	private CharSequence mText = "";
	/**
	 * The number of characters the next tick shows. animateText does not reset it, so a restart
	 * needs setStartIndex.
	 */
	private int mIndex = 0;
	/**
	 * Delay in milliseconds, also used before the first tick.
	 */
	private long mDelay = 500;
	public boolean isQuote = false;
	private Handler mHandler = new Handler();
	private TextTypeListener mTextTypeListener = null;
	
	public Typewriter(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public Typewriter(Context context){
		super(context);
	}
	
	private Runnable characterAdder = new Runnable(){
		public void run(){
			// For the text "abc" starting at 0, the ticks show "", "a", "ab" and "abc", and the
			// fifth tick sees 4 > 3 and stops.
			if(mIndex > mText.length()){
				if(mTextTypeListener != null){
					// A separate Handler, so removeCallbacks on mHandler does not cancel a pending
					// done notice.
					new Handler().postDelayed(new Runnable(){
						public void run(){
							if(mTextTypeListener != null)
								mTextTypeListener.textTypeDone();
						}
					}, 1000);
				}
				return;
			}
			CharSequence sb = mText.subSequence(0, mIndex++);
			SpannableString ss = new SpannableString(sb);
			setText(ss);
			mHandler.postDelayed(characterAdder, mDelay);
		}
	};
	
	public void animateText(CharSequence text) {
	    mText = text;
	   
	    // Drops any pending tick so that only one chain of ticks runs.
	    mHandler.removeCallbacks(characterAdder);
	    mHandler.postDelayed(characterAdder, mDelay);
	  }
	
	public int getTextPosition(){
		return mIndex;
	}
	public void setCharacterDelay(long ms) {
	    mDelay = ms;
	}
	
	public void setStartIndex(int index){
		mIndex = index;
	}
	
	public void setQuote(boolean isQuote){
		this.isQuote = isQuote;
	}
	
	public boolean isEndWord(){
		return mIndex > mText.length() ? true : false;
	}
	
	public void showAllText(){
		// The immediate tick shows the whole text, and one more tick after mDelay ends the typing.
		mIndex = mText.length();
		mHandler.removeCallbacks(characterAdder);
	   	mHandler.post(characterAdder);
	}
	
	public void setTextTypeListener(TextTypeListener TextListener){
		mTextTypeListener = TextListener;
	} 
}
