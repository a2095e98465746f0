/*
 * Plays one sound through a MediaPlayer once mOffset milliseconds of active time have passed,
 * where only time between play and pause calls counts. The constructor builds the player and
 * prepares it asynchronously; a start requested before preparation ends is recorded and fired from
 * the prepared callback. pause cancels a pending delayed start and stores both the elapsed time
 * and the playback position, so the next play either resumes at that position or reschedules the
 * start for the remaining delay. A sound name of "" or "0" turns every method into a no-op.
 */
package com.Renvano.SimulationApp.Sounds;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.Utils;

import java.io.IOException;

public class SoundEffect {
	private Context mContext = null;
	/**
	 * Time of the last play call, or of construction; -1 after a pause marks that no active period
	 * is open.
	 */
	private long mLastTime = 0;	
	/**
	 * Active time accumulated so far by pause calls, compared against mOffset.
	 */
	private long mTotalTime = 0;
	private String mSound = "" ;
	
	private long mOffset = 0;
	private int mCurrentPosition = 0;
	private boolean isComplete = false;
	private boolean isPrepared = false;
	private boolean isStartPending = false;
	
	private Handler mHandler = new Handler();
	
	public SoundEffect(Context c, String sound, long offset)
	{
		mLastTime = System.currentTimeMillis();
		mTotalTime = 0;
		mContext = c;
		mSound = sound;
		mOffset = offset;
		isComplete = false;
		
		prepare();
	}
	
	public void destroy()
	{
		if(!mSound.equals("") && !mSound.equals("0") && mp != null)
		{
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	MediaPlayer mp;
	
	private void prepare()
	{
		if(mSound.equals("") || mSound.equals("0")) return;
		
		mp = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				 isComplete = true;
			}
		});
		// A start asked for while the player was still preparing happens once it is prepared.
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				isPrepared = true;
				if(isStartPending)
					playSound(0);
			}
		});
		// Preparation errors are only logged and mp stays non-null, but it is never started.
		try {
			mp.reset();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    	mp.setDataSource(mContext, Utils.getImageUri(mContext, mSound));
			mp.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void play()
	{
		if(mp == null || mSound.equals("") || mSound.equals("0")) return;
		mLastTime = System.currentTimeMillis();
		DLog.e("play sound effect","play sound effect");
		
		// Example: with mOffset 3000, playing for 1000 ms and then pausing leaves mTotalTime at
		// 1000, so the next play posts the start after 2000 ms. Once mTotalTime passes 3000, the
		// sound has already started and play resumes at mCurrentPosition unless it has completed.
		// Equal values, such as both 0, take the delayed branch with no wait.
		if(mOffset < mTotalTime)
		{
			if(isComplete == false)
				playSound(mCurrentPosition);
		}
		else
		{
			mHandler.postDelayed(mRunnable, mOffset - mTotalTime);
		}
	}
	
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// A delayed start always begins at position 0.
			playSound(0);
		}
		
	};
	
	public void pause()
	{
		if(mp == null || mSound.equals("") || mSound.equals("0")) return;
		mHandler.removeCallbacks(mRunnable);
		isStartPending = false;
		
		// A second pause with no play between them adds nothing.
		if(mLastTime != -1)
			mTotalTime = mTotalTime + (System.currentTimeMillis() - mLastTime);
		mLastTime = -1;
		
		if(mp != null && mp.isPlaying())
		{
			mCurrentPosition = mp.getCurrentPosition();
			mp.pause();
		}
	}
	
	private void playSound(int seek)
	{
		if(mp == null || mSound.equals("") || mSound.equals("0")) return;
		if(!isPrepared)
		{
			isStartPending = true;
			return;
		}
		
		mp.start();
		// The seek comes after start and only for positive positions, so a fresh start at 0 skips
		// it.
		if(seek > 0)
		{
			mp.seekTo(seek);
		}
	}
}
