/*
 * comeBackground sends local state to the server in turn: the active character, the last read
 * position of the prolog and of every stored character, the prolog status, and each purchase
 * record still in the local database. Each request goes through Utils.LoadJSONFromService with an
 * APICallBack, and each response is handled only after Utils.checkMaintainAndBanned returns false
 * for it. The character, prolog and ticket requests raise one shared mCountRetry before sending,
 * so their network retries all draw on the same ConstantsUtil.API_RETRY_TIMES budget. A ticket the
 * server confirms is deleted locally, and its tickets are added to the stored point total.
 */
package com.Renvano.SimulationApp.Utils;

import android.app.Activity;

import com.Renvano.SimulationApp.Items.PurchaseItem;
import com.Renvano.SimulationApp.Object.CharacterObject;
import com.Renvano.SimulationApp.Object.CommonObject;
import com.Renvano.SimulationApp.Object.SaveObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class BackgroundUtil {

	private Activity mActivity = null;
	private SharedPreferenceUtils mShared = null;
	/**
	 * This counter is never reset, so calling comeBackground again on the same instance starts
	 * with the count already raised.
	 */
	private int mCountRetry = 0;
	
	private ArrayList<CharacterObject> mListCharacter = null;
	private ArrayList<SaveObject> mListSaveObject = null;
	private DBUtils mDBUtils = null;
	
	public BackgroundUtil(Activity activity) {
		mActivity = activity;
	}
	
	public void comeBackground() {
		DLog.e("SimulationApp","comeBackground");
		
		// mShared is created here, so every helper that reads preferences depends on
		// comeBackground running first.
		mShared = new SharedPreferenceUtils(mActivity);
		setActiveCharacter();
		processSaveDataPlay();
		updatePrologStatus();
		
		// mDBUtils was created in processSaveDataPlay()
		ArrayList<PurchaseItem> mListPurchase = new ArrayList<PurchaseItem>();
		mListPurchase = mDBUtils.getAllPurchaseItem();
		for (PurchaseItem currentItem : mListPurchase) {
			updateTicket(currentItem);
		}
	}

	
	
	private void setActiveCharacter() {
		String characterId = mShared.getActiveCharacter();
		// An empty id means no active character: nothing is sent and the retry counter is left
		// unchanged.
		if(characterId.equals("")) return;
		
		// Example: with a limit of 3 and no other requests, failures at counts 1, 2 and 3 each
		// resend, the resend at count 4 is not retried, and at most four sends happen.
		mCountRetry++;
		
		HashMap<String, String> data = new HashMap<String, String>();
        data.put("device_id", Utils.getDeviceId(mActivity));
        data.put("key_id", "jnapp-v1");
        data.put("version_name", "1.0");
        data.put("character_id", characterId);
		 
        DLog.e("BackgroundService.this","setActiveCharacter");
       	Utils.LoadJSONFromService(mActivity, data, ConstantsUtil.URL_API_SET_ACTIVE_CHARACTER,
         		new APICallBack() {
     				
         			@Override
         			public void uiStart() {
         				
         			}
         			
         			@Override
         			public void uiEnd() {
         				
         			}

         			@Override
         			public void success(String successString, int type) {
         				// On success, the response is parsed only so its result can be logged;
         				// nothing is stored.
         				if(!Utils.checkMaintainAndBanned(successString))
         					handleSetActiveCharacter(successString);
         				
         			}
         			
         			@Override
         			public void networkFail() {
         				if(mCountRetry <= ConstantsUtil.API_RETRY_TIMES)
         				{
         					setActiveCharacter();
         				}
         			}
         			
         			@Override
					public void fail(String failString) {
         				
         			}
         		});
	}

	private void processSaveDataPlay() {
		mDBUtils = new DBUtils(mActivity);
		mListCharacter = new ArrayList<CharacterObject>();
		mListCharacter.clear();
		mListCharacter = mDBUtils.selectAllCharacter();
		
		mListSaveObject = new ArrayList<SaveObject>();
		mListSaveObject.clear();
		// The prolog is looked up as character "0", has an empty display name, and always sits at
		// index 0 of the save list.
		SaveObject proLogobject = mDBUtils.getLastEpisode("0");
		proLogobject.character_name = "";
		mListSaveObject.add(proLogobject);
		
		for(CharacterObject character : mListCharacter)
		{
			SaveObject object = mDBUtils.getLastEpisode(character.character_id + "");
			// The display name is built as last name, a space, then first name.
			object.character_name = character.last_name + " " + character.first_name;
			mListSaveObject.add(object);
		}
		if(mListSaveObject.size() == 0) return;
		
		HashMap<String,String> data = new HashMap<String,String>();
		data.put("device_id", Utils.getDeviceId(mActivity));
		data.put("key_id", "jnapp-v1");
		data.put("version_name", "1.0");
        
		for(int i = 0; i < mListSaveObject.size() ; i++)
		{
			SaveObject save = mListSaveObject.get(i);
			
			// Entries use indexed keys such as save_list[1][episode] for the first stored
			// character, with index 0 holding the prolog; the "order" key carries last_read_scene.
			data.put("save_list["+i+"][character_id]", save.character_id + "");
			data.put("save_list["+i+"][episode]", save.episode + "");
			data.put("save_list["+i+"][type_scene]", save.type_scene + "");
			data.put("save_list["+i+"][order]", save.last_read_scene + "");
			data.put("save_list["+i+"][save_date]", Utils.getDateStringFromMillis(save.save_date_millis()));
		}
		
		Utils.LoadJSONFromService(mActivity, data, ConstantsUtil.URL_API_PROCESS_SAVE_DATA_PLAY, new APICallBack() {
			
			@Override
			public void uiStart() {
				DLog.e("save to server ","uiStart");
			}
			
			@Override
			public void uiEnd() {
				DLog.e("save to server ","uiEnd");
			}
			
			@Override
			public void success(String successString, int type) {
				if(!Utils.checkMaintainAndBanned(successString))
				{
					DLog.e("save to server ",successString);
					
					handleProcessSaveDataPlay(successString);
				}
			}
			
			// A network failure on the save upload is neither retried nor counted in mCountRetry.
			@Override
			public void networkFail() {
				
			}
			
			@Override
			public void fail(String failString) {
				DLog.e("save to server ",failString+"");
			}
		});
	}
	
	private void handleSetActiveCharacter(String successString) {
		 Gson gson = new Gson();
		 // The response is parsed into CommonObject only so its result can be logged.
		 CommonObject obj = gson.fromJson(successString, CommonObject.class);
         DLog.e("set active character : ", obj.junonboyapp.response.result+ "");
  
	}

	private void handleProcessSaveDataPlay(String successString) {
		 Gson gson = new Gson();
		 CommonObject obj = gson.fromJson(successString, CommonObject.class);
        
	         DLog.e("set handleProcessSaveDataPlay : ", obj.junonboyapp.response.result+ "");
	}
	
	private void updateTicket(final PurchaseItem item) {
		mCountRetry++;
		// The base fields come from Utils.getBasicApiHashData, unlike the other requests, which
		// build device_id, key_id and version_name inline.
		HashMap<String,String> data = Utils.getBasicApiHashData(mActivity);
		// The purchase token is sent as "ticket" and the combo flag as "type_combo".
		data.put("ticket", item.getPurchaseToken());
        data.put("charge_amount", String.valueOf(item.getChargeAmount()));
        data.put("transaction_id", item.getTransactionId());
        data.put("type_combo", String.valueOf(item.getCompoPurchase()));
        data.put("receipt", item.getPurchaseJSON());

        Utils.LoadJSONFromService(mActivity, data, ConstantsUtil.URL_API_PROCESS_SAVE_TICKET, new APICallBack() {
			
			@Override
			public void uiStart() {
				
			}
			
			@Override
			public void uiEnd() {
			}
			
			@Override
			public void success(String successString, int type) {
				if(!Utils.checkMaintainAndBanned(successString))
			  	{
					//Purchase saved on server, remove the local record
					mDBUtils.DeleteRecordPurchase(item.getTransactionId());
					//Update Point
					int currentPoint = Integer.parseInt(mShared.getPoint());
					// The point total is stored as a string: for example, "120" plus 30 purchased
					// tickets is saved as "150". A stored value that is not numeric makes parseInt
					// throw.
					mShared.savePoint(String.valueOf(currentPoint + item.getTicketPurchase()));
			  	}
			}
			
			@Override
			public void networkFail() {
				// A retry resends the same item, and each resend raises the shared counter again.
				if(mCountRetry <= ConstantsUtil.API_RETRY_TIMES)
				{
					//try to send again
					updateTicket(item);
				}
			}
			
			@Override
			public void fail(String failString) {
			}
		});
	}
	
	private void updatePrologStatus() {
		// Only status "1" is sent; a successful send stores "2", so later runs skip this request.
		if(mShared.getPrologStatus().equals("1"))
		{
			mCountRetry++;
			
			HashMap<String, String> data = new HashMap<String, String>();
	        data.put("device_id", Utils.getDeviceId(mActivity));
	        data.put("key_id", "jnapp-v1");
	        data.put("version_name", "1.0");
			 
	        DLog.e("BackgroundService.this","updatePrologStatus");
	       	Utils.LoadJSONFromService(mActivity, data, ConstantsUtil.URL_API_UPDATE_PROLOG_STATUS,
	         		new APICallBack() {
	     				
	         			@Override
	         			public void uiStart() {
	         				
	         			}
	         			
	         			@Override
	         			public void uiEnd() {
	         				
	         			}

	         			@Override
	         			public void success(String successString, int type) {
	         				if(!Utils.checkMaintainAndBanned(successString))
	         					mShared.savePrologStatus("2");
	         				
	         			}
	         			
	         			@Override
	         			public void networkFail() {
	         				if(mCountRetry <= ConstantsUtil.API_RETRY_TIMES)
	         				{
	         					updatePrologStatus();
	         				}
	         			}
	         			
	         			@Override
						public void fail(String failString) {
	         				
	         			}
	         		});
		}
	}
}
