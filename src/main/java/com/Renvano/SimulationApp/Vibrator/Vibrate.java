/*
 * Drives the Android Vibrator with timing patterns built from a start offset, a vibration length,
 * a gap and a repeat mode, and supports pausing and resuming them. vibrate() either builds a new
 * pattern for the current mode or replays one left by a pause, and it stamps the segment start in
 * mLastPause. pauseVibrate() cancels the vibrator and cuts the elapsed time off the front of
 * mPattern, so the next vibrate() or resumeVibrate() plays only the rest. cancelVibrate() stops,
 * adds the elapsed time to mTotalTime and clears mLastPause, so the next vibrate() builds a fresh
 * pattern.
 */
package com.Renvano.SimulationApp.Vibrator;

import android.content.Context;
import android.os.Vibrator;

import com.Renvano.SimulationApp.Utils.DLog;

import java.util.ArrayList;
import java.util.List;

public class Vibrate
{
	public static final int VIBRATE_NONE = 0;
	public static final int VIBRATE_ONE = 1;
	public static final int VIBRATE_REPEAT_LIMIT = 2;
	public static final int VIBRATE_REPEAT_INFINITY = 3;
	
	Vibrator mVibrate = null; 
	
	private long mStartOffset;
	private long mDuration;
	private long mInterval;
	private int mRepeateTime;
	private int mRepeatType = VIBRATE_ONE;
	/**
	 * Pattern last handed to the vibrator: the delay before the first vibration, then alternating
	 * on and off milliseconds; pauseVibrate replaces it with the unplayed remainder.
	 */
	private long[] mPattern = new long[0];
	/**
	 * -1 means no segment is in progress, so vibrate() builds a new pattern; any other value is
	 * the wall-clock start of the current segment.
	 */
	private long mLastPause = -1;
	/**
	 * Milliseconds played across segments ended by cancelVibrate; VIBRATE_ONE subtracts it from
	 * the start offset.
	 */
	private long mTotalTime = 0;
	public Vibrate(Context context)
	{
		mStartOffset = 0;
		mDuration = 0;
		mInterval = 0;
		mRepeateTime = 0;
		mVibrate = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		mLastPause = -1;
	}
	
	public void setStartOffset(long offset)
	{
		if(offset >= 0)
			mStartOffset = offset;
		else
			DLog.e("vibrate offset", "invalid value : "+offset);
	}

	public void setDuration(long duration)
	{
		if(duration >= 0)
			mDuration = duration;
		else
			DLog.e("vibrate duration", "invalid value : "+duration);
	}
	
	public void setRepeatType(int repeatType)
	{
		if(repeatType == VIBRATE_NONE || 
		   repeatType == VIBRATE_ONE ||
		   repeatType == VIBRATE_REPEAT_LIMIT ||
		   repeatType == VIBRATE_REPEAT_INFINITY)
			mRepeatType = repeatType;
		else
			DLog.e("repeat type", "invalid value : "+repeatType);
	}

	public void setInterval(long interval)
	{
		if(interval >= 0)
			mInterval = interval;
		else
			DLog.e("interval duration", "invalid value : "+ interval);
	}

	/**
	 * A count of 0 or more is stored and switches to limited repeats; -1 switches to infinite mode
	 * and leaves the count as it was; any other negative value changes nothing. Both negative
	 * cases are logged.
	 */
	public void setRepeatTimes(int repeatTime)
	{
		if(repeatTime >=0)
		{
			mRepeateTime = repeatTime;
			mRepeatType = VIBRATE_REPEAT_LIMIT;
		}
		else
		{
			if(repeatTime == -1)
				mRepeatType = VIBRATE_REPEAT_INFINITY;

			DLog.e("repeate times ", "invalid value : "+ repeatTime+" must be >0");
		}
	}

	public void vibrate()
	{
		// A pause left a trimmed pattern, so it is replayed as is, and its segment starts now. Only
		// infinite mode loops it (repeat index 0).
		if(mLastPause != -1)
		{
			mLastPause = System.currentTimeMillis();
			if(mPattern.length != 0)
			{
				if(mRepeatType == VIBRATE_REPEAT_INFINITY)
					mVibrate.vibrate(mPattern, 0);
				else
					mVibrate.vibrate(mPattern, -1);
			}
		}
		else
		{
			mLastPause = System.currentTimeMillis();
			switch(mRepeatType)
			{
				case VIBRATE_NONE:
				break;
					
				case VIBRATE_ONE:
					// Plays only while less time than the offset has been used up. For example,
					// offset 1000 and mTotalTime 400 give {600, duration, interval}.
					if(mTotalTime < mStartOffset)
					{
						long[] ls = {mStartOffset-mTotalTime,mDuration, mInterval};
						mPattern = ls;
						mVibrate.vibrate(mPattern, -1);
					}
				break;
				
				case VIBRATE_REPEAT_LIMIT:
				{
					ArrayList lst = new ArrayList();
					int totalTimes = 0;
					long[] ls = {mStartOffset,mDuration, mInterval};
					lst.add(mStartOffset);
					// Adds one on/off pair per repeat. For example, offset 100, duration 200,
					// interval 300 and 2 repeats give {100, 200, 300, 200, 300}.
					for(int i=0 ;i< (mRepeateTime-totalTimes); i++)
					{
						lst.add(mDuration);
						lst.add(mInterval);
					}
					mPattern = convertLong(lst);
					mVibrate.vibrate(mPattern, -1);
					break;
				}
				case VIBRATE_REPEAT_INFINITY:
				{
					long[] ls = {mStartOffset,mDuration, mInterval};
					mPattern = ls;
					// Repeat index 0 loops the whole pattern, start offset included.
					mVibrate.vibrate(mPattern, 0);
				}
				break;
				
				default:
				break;
			}
		}
	}

	public static long[] convertLong(List<Long> longs)
	{
		long[] ret = new long[longs.size()];
		String msg = "";
		for( int i=0; i<ret.length; i++ )
		{
			ret[i] = longs.get(i).intValue();
			msg += ret[i]+ ",";
		}
		DLog.e("SimulationApp","mPattern : "+ msg );
		return ret;
	}

	public static ArrayList<Long> convertArrayLong(long[] longs)
	{
		String msg ="";
		ArrayList lstPattern = new ArrayList();
		for( int i=0; i< longs.length; i++)
		{
			Long currentItem = longs[i];
			lstPattern.add(currentItem);
			msg += currentItem + ",";
		}
		DLog.e("SimulationApp","mPattern : "+ msg );
		return lstPattern;
	}
	
	public void cancelVibrate()
	{
		//cancel vibrate to stop
		mVibrate.cancel();
		// Counts time only when a segment was actually running.
		if(mLastPause != -1)
			mTotalTime += System.currentTimeMillis() - mLastPause;
		mLastPause = -1;
	}
	
	public void pauseVibrate()
	{
		//cancel vibrate to pause 
		mVibrate.cancel();
		// Infinite mode keeps both its pattern and its start stamp, so the next vibrate() replays
		// the loop from the beginning.
		if(mRepeatType == VIBRATE_REPEAT_INFINITY || mLastPause ==-1)
			return;

		long current = System.currentTimeMillis();

		long playTime = current - mLastPause; // time for each pause

		ArrayList lstPattern = new ArrayList();
		lstPattern = convertArrayLong(mPattern);
		
		ArrayList returnPattern = new ArrayList();
		
		// Uses up playTime element by element and keeps what is left of each. For example, pattern
		// {500, 200, 300} paused after 600 ms keeps {100, 300}; paused after 300 ms it keeps {200,
		// 200, 300}.
		for(int i=0;i<lstPattern.size();i++)
		{
			Long currentItem = (Long)lstPattern.get(i);
			long currentLong = currentItem;
			if(playTime < currentLong )
			{
				returnPattern.add(currentLong-playTime);
			}
			if(playTime > 0)
			{
				if(playTime >= currentLong)
				{
					playTime -= currentLong;
				}
				else
				{
					playTime = 0;
				}
			}
		}
		
		// If the leading elements were fully used up, a zero delay is put in front so the
		// remainder starts immediately. {100, 300} becomes {0, 100, 300}.
		if(returnPattern.size() != lstPattern.size())
		{
			returnPattern.add(0,(long)0);
		}

		// An even length means the remainder starts in an off phase, so a zero-length vibration is
		// inserted after the delay. For example, {500, 200, 300} paused after 800 ms gives {200},
		// then {0, 200}, then {0, 0, 200}.
		if(returnPattern.size()%2 == 0 && returnPattern.size() > 0)
		{
			returnPattern.add(1,(long)0);
		}
		
		mPattern = convertLong(returnPattern);
		
		// With nothing left, the pause marker is cleared so the next vibrate() builds a fresh
		// pattern.
		if(mPattern.length <= 0)
			mLastPause = -1;
	}

	public void resumeVibrate()
	{
		vibrate();
	}
}
