/*
 * Holds app-wide static state: a list of open activities, a saved navigation history of
 * ActivityHistory entries, a looping background music player, a map of five buy options, and a set
 * of flags. onCreate stores the instance, reloads the history from the "simulation"
 * SharedPreferences, fills the buy options and starts CheckAppService if no running service has
 * that class name. Screens add history entries with addActivityHistory, and BackPrevious pops
 * entries to reopen the previous screen, go to StartActivity, or ask to exit. Every history change
 * is written back through the instance, so those static methods need onCreate to have run first.
 */
package com.Renvano.SimulationApp.Application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.Renvano.SimulationApp.BaseNoAPIActivity;
import com.Renvano.SimulationApp.Items.ActivityHistory;
import com.Renvano.SimulationApp.Items.BuyOptionItem;
import com.Renvano.SimulationApp.Service.CheckAppService;
import com.Renvano.SimulationApp.Utils.ActivityHistoryDeserializer;
import com.Renvano.SimulationApp.Utils.ActivityHistorySerializer;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.MyPopupCallBack;
import com.ixbevia.flower.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class SimulationApplication extends Application {
	
	/**
	 * Set in onCreate and used by static methods to save the history and find services, so they
	 * fail if called before it is set.
	 */
	public static SimulationApplication mApplication;
	/**
	 * Filled by addActivity and only emptied by destroyAllActivity, which finishes every entry
	 * first.
	 */
	private static ArrayList<Activity> mListActivity = new ArrayList<Activity>();
	/**
	 * History stack whose last element is the current screen, mirrored to SharedPreferences after
	 * each change.
	 */
	private static ArrayList<ActivityHistory> mListHistoryActivity = new ArrayList<ActivityHistory>();
		
	/**
	 * playBGM passes this to MediaPlayer.create, so it needs a Context assigned before that call.
	 */
	public static Context sContext = null;
	private static MediaPlayer mMediaPlayer;
	/**
	 * Starts true, so the first playBGM builds a player only because none exists; pauseBGM sets it
	 * false so the next playBGM builds a new one.
	 */
	private static boolean isMediaPlayerPlaying = true;
	
	/*BUY OPTION*/
	public final static String sProduct240 = "com.ixbevia.flower.240";
	public final static String sProduct720 = "com.ixbevia.flower.720";
	public final static String sProduct1300 = "com.ixbevia.flower.1300";
	public final static String sProduct2000 = "com.ixbevia.flower.2000";
	public final static String sProduct4000 = "com.ixbevia.flower.4000";
	public static HashMap<String, BuyOptionItem> mMapBuyOption = new HashMap<String, BuyOptionItem>();
	
	/*CHECK WHERE TO GO TO SHOP*/
	public static boolean isFromDetailToShop=false;
	public static boolean isBuySuccessTicket=false;
	public static boolean isSuccessTicketBuyEpisodeChoosen = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		loadHistoryArray();
		initBuyOption();
		
		// Matches by class name against the services ActivityManager reports as running.
		if(!isMyServiceRunning("com.Renvano.SimulationApp.Service.CheckAppService")) {
			this.startService(new Intent(getApplicationContext(), CheckAppService.class));
		}
	}
	
	public static void playBGM() {
		// Builds a player only when none exists or the last one was released by pauseBGM, so
		// repeated calls while playing do nothing.
		if(mMediaPlayer == null || !isMediaPlayerPlaying) {
			mMediaPlayer = MediaPlayer.create(sContext, R.raw.simulation_bgm);
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		        @Override
		        public void onPrepared(MediaPlayer mp) {
		        	mMediaPlayer.start();
		        }
			});
			isMediaPlayerPlaying = true;
			mMediaPlayer.setLooping(true);
		}
	}
	
	/**
	 * Logs the simple class name of each registered activity before returning the count.
	 */
	public static int listActivitySize() {
		if(mListActivity.size() > 0) {
			for(int i=0;i<mListActivity.size();i++) {
				DLog.e("videoerror", mListActivity.get(i).getClass().getSimpleName());
			}
		}
		return mListActivity.size();
			
	}
	
	/**
	 * reset and release leave the player unusable, so the flag forces playBGM to create a new one;
	 * a call with no player throws on null and is swallowed, leaving the flag as it was.
	 */
	public static void pauseBGM() {
		try {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			isMediaPlayerPlaying = false;
		}catch(IllegalStateException e) {
			
		}catch(Exception e) {
			
		}
	}
	
	public static void addActivity(Activity act) {
		mListActivity.add(act);
	}
	
	/**
	 * Finishes only activities not already finishing, then empties the list.
	 */
	public static void destroyAllActivity() {
		for(Activity act:mListActivity) {
			if(!act.isFinishing()) {
				act.finish();
			}
		}
		mListActivity.clear();
	}
	
	/**
	 * Holds only the result of the most recent activityResumed or activityPaused call.
	 */
	private static boolean activityVisible;
	public static boolean isActivityVisible() {
		return activityVisible;
	}
	
	public static void activityResumed() {
		activityVisible = true;
	}
	
	public static void activityPaused() {
		activityVisible = false;
	}

	private void initBuyOption() {
		// Rebuilds only when the map does not hold exactly five entries, and clears first so a
		// partial map is replaced.
		if(mMapBuyOption.size() != 5) {
			mMapBuyOption.clear();
			BuyOptionItem option240 = new BuyOptionItem(sProduct240,240,8,1);
			mMapBuyOption.put(sProduct240, option240);
			
			BuyOptionItem option720 = new BuyOptionItem(sProduct720,720,24,2);
			mMapBuyOption.put(sProduct720, option720);
			
			BuyOptionItem option1300 = new BuyOptionItem(sProduct1300,1300,46,3);
			mMapBuyOption.put(sProduct1300, option1300);
			
			BuyOptionItem option2000 = new BuyOptionItem(sProduct2000,2000,72,4);
			mMapBuyOption.put(sProduct2000, option2000);
			
			BuyOptionItem option4000 = new BuyOptionItem(sProduct4000,4000,150,5);
			mMapBuyOption.put(sProduct4000, option4000);
		}
	}
	
	/**
	 * Writes the count plus one JSON string per index under "ActivityHistory_0",
	 * "ActivityHistory_1" and so on, and returns the result of the synchronous commit.
	 */
	public boolean saveHistoryArray() {
	    SharedPreferences sp = getSharedPreferences("simulation", 0);
	    SharedPreferences.Editor mEdit1 = sp.edit();
	    mEdit1.putInt("ActivityHistory_size", mListHistoryActivity.size());
	    
	    GsonBuilder gsonBuilder = new GsonBuilder();
	    gsonBuilder.registerTypeAdapter(ActivityHistory.class, new ActivityHistoryDeserializer());
	    gsonBuilder.registerTypeAdapter(ActivityHistory.class, new ActivityHistorySerializer());
	    Gson gson = gsonBuilder.create(); 
	    
	    for(int i=0;i<mListHistoryActivity.size();i++){
	        mEdit1.remove("ActivityHistory_" + i);
	        String historyItem = gson.toJson(mListHistoryActivity.get(i));
	        mEdit1.putString("ActivityHistory_" + i,historyItem);
	    }
	    return mEdit1.commit();
	}
	
	/**
	 * Rebuilds the list from the keys written by saveHistoryArray; a missing count reads as 0 and
	 * gives an empty list.
	 */
	public void loadHistoryArray() {
	    SharedPreferences sp = getSharedPreferences("simulation", 0);
	    mListHistoryActivity.clear();
	    int size = sp.getInt("ActivityHistory_size", 0);
	    
	    GsonBuilder gsonBuilder = new GsonBuilder();
	    gsonBuilder.registerTypeAdapter(ActivityHistory.class, new ActivityHistoryDeserializer());
	    gsonBuilder.registerTypeAdapter(ActivityHistory.class, new ActivityHistorySerializer());
	    Gson gson = gsonBuilder.create();
	    
	    for(int i=0;i<size;i++){
	    	// Each entry is parsed on its own, so an entry that throws is skipped and the list can
	    	// end up shorter than the stored count.
	    	try{
	    		String historyItem = sp.getString("ActivityHistory_" + i, "");
	    		
	    		ActivityHistory history = gson.fromJson(historyItem, ActivityHistory.class);
	    		
	    		mListHistoryActivity.add(history);
	    	}catch(Exception e){			    		
	    	}
	    }
	}
	
	/**
	 * Appends unless the name matches the last entry; two WebViewActivity entries in a row are
	 * kept unless both intents carry "FromSchema". Example: [A] plus A stays [A], and [A] plus B
	 * becomes [A, B]; the list is saved in every case.
	 */
	public synchronized static void addActivityHistory(ActivityHistory history) {
		if(mListHistoryActivity.size()>=1) {
			ActivityHistory lastHistory = mListHistoryActivity.get(mListHistoryActivity.size()-1);
			String activityName = lastHistory.getActivity_name();
			if(!activityName.equals(history.getActivity_name())) {
				mListHistoryActivity.add(history);
			}else {
				if(activityName.equals("WebViewActivity")) {
					if(!lastHistory.getIntent().hasExtra("FromSchema") || !history.getIntent().hasExtra("FromSchema")){
						mListHistoryActivity.add(history);
					}
				}
			}
		}else {
			mListHistoryActivity.add(history);
		}
		
		mApplication.saveHistoryArray();
	}
	
	/**
	 * With fewer than two entries a get at index -1 throws, and the exception goes to the caller,
	 * which shows the exit prompt.
	 */
	public static ActivityHistory getPreviousActivity() throws Exception {
		// Drop the current screen's entry, then pop and return the one before it
		ActivityHistory lastHistory = mListHistoryActivity.get(mListHistoryActivity.size()-1);
		mListHistoryActivity.remove(lastHistory);
		mApplication.saveHistoryArray();
		
		ActivityHistory previousHistory = mListHistoryActivity.get(mListHistoryActivity.size()-1);
		mListHistoryActivity.remove(previousHistory);
		mApplication.saveHistoryArray();
		
		return previousHistory;
	}
	
	/**
	 * Pops and returns the current screen's entry; an empty list throws.
	 */
	public static ActivityHistory getSinglePreviousActivity() throws Exception{
		ActivityHistory lastHistory = mListHistoryActivity.get(mListHistoryActivity.size()-1);
		mListHistoryActivity.remove(lastHistory);
		mApplication.saveHistoryArray();
		return lastHistory;
	}
	
	/**
	 * Reads the last entry without changing the list; an empty list throws.
	 */
	public static ActivityHistory getSinglePreviousActivityNoRemove() throws Exception{
		ActivityHistory lastHistory = mListHistoryActivity.get(mListHistoryActivity.size()-1);
		return lastHistory;
	}
	
	/**
	 * Saves a count of 0 and then reloads, which leaves the list empty.
	 */
	public static void clearActivity() {
		mListHistoryActivity.clear();
		mApplication.saveHistoryArray();
		
		mApplication.loadHistoryArray();
	}
	
	private static boolean isMyServiceRunning(String service_name) {
	    ActivityManager manager = (ActivityManager) mApplication.getApplicationContext().getSystemService(ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (service_name.equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * With two or more entries, this goes to the previous screen, the component of its stored
	 * intent, with that intent's extras. The restored intent never carries "FromSchema". Otherwise a
	 * WebViewActivity without "NotificationLink" goes to StartActivity, and any other screen asks
	 * to exit. Any failure also ends in the exit prompt.
	 */
	public void BackPrevious(final BaseNoAPIActivity act) {
		try {
    		if(mListHistoryActivity.size()>1) {
    			ActivityHistory history = SimulationApplication.getPreviousActivity();
				final Intent intent = new Intent ();
				// A fresh Intent gets only the component and extras of the stored one, so its
				// action, data and flags are not carried over.
				intent.setComponent(history.getIntent().getComponent());
	    		intent.putExtras(history.getIntent());
	    		if(intent.hasExtra("FromSchema")) {
	    			intent.removeExtra("FromSchema");
	    		}
		    	
		    	// The new screen is started before the current one is finished.
		    	act.startActivity(intent);
				act.finish();
				
    		}else {
    			if(act.getClass().getSimpleName().equals("WebViewActivity") && !act.getIntent().hasExtra("NotificationLink")) {
    				final Intent intent = new Intent ();
    				intent.setComponent(new ComponentName (getPackageName(), "com.Renvano.SimulationApp.StartActivity"));
    				act.startActivity(intent);
    				act.finish();
    			}else {
    				showConfirmExitDialog(act);
    			}
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    		showConfirmExitDialog(act);
    	}
	}
	
	/**
	 * Same flow as BackPrevious, but the target class is the stored activity name inside this
	 * package, and "episode" and "character" extras are added. Example: a stored name N opens
	 * com.Renvano.SimulationApp.N.
	 */
	public void BackPreviousShopToDetailBoughtTicket(final BaseNoAPIActivity act,String episode,String character_id) {
		try {
    		if(mListHistoryActivity.size()>1) {
    			ActivityHistory history = SimulationApplication.getPreviousActivity();
    			String previousActivity = history.getActivity_name();
				final Intent intent = new Intent ();
				intent.setComponent(new ComponentName (getPackageName(), "com.Renvano.SimulationApp."+previousActivity));
	    		intent.putExtras(history.getIntent());
	    		if(intent.hasExtra("FromSchema")) {
	    			intent.removeExtra("FromSchema");
	    		}
	    		// Put after the copied extras, so these values replace stored ones with the same
	    		// keys.
	    		intent.putExtra("episode",episode);
	    		intent.putExtra("character",character_id);
		    	act.startActivity(intent);
				act.finish();
				
    		}else {
    			if(act.getClass().getSimpleName().equals("WebViewActivity") && !act.getIntent().hasExtra("NotificationLink")) {
    				final Intent intent = new Intent ();
    				intent.setComponent(new ComponentName (getPackageName(), "com.Renvano.SimulationApp.StartActivity"));
    				act.startActivity(intent);
    				act.finish();
    			}else {
    				showConfirmExitDialog(act);
    			}
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    		showConfirmExitDialog(act);
    	}
	}
	
	/**
	 * The dialog gets its texts in the order yes, no, title, message; yes finishes all registered
	 * activities and releases the music, and no does nothing.
	 */
	private void showConfirmExitDialog(final BaseNoAPIActivity act) {
		String sYes = getResources().getString(R.string.popup_btn_yes);
	    String sNo = getResources().getString(R.string.popup_btn_no);
	    String sTitle = getResources().getString(R.string.popup_txt_title_confirm);;
		String sMessage = getResources().getString(R.string.popup_txt_confirm_exit);
	    
		act.showYesNoDialog(new String[]{sYes, sNo, sTitle, sMessage}, new MyPopupCallBack() {			
			@Override
			public void ok(String[] args) {				
			}
			
			@Override
			public void ok() {
				SimulationApplication.destroyAllActivity();
				SimulationApplication.pauseBGM();
			}
			@Override
			public void cancel() {
			}
		});
	}
}
