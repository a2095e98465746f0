/*
 * Lets the user back up their data to a server under an email and password, or restore data from
 * such a backup. On create it looks up the user, and if stored backup credentials are present it
 * marks a backup as existing and fills the input fields. Backup runs click, validation, a confirm
 * dialog, then the backup request. Restore runs click, an input dialog, validation, a confirm
 * dialog, the restore request, then a wipe of files, session and database and a process restart.
 * mCurrentAPIRetry records which request retry() sends again, and mRetryAPI counts network
 * failures for both requests.
 */
package com.Renvano.SimulationApp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Renvano.SimulationApp.Application.SimulationApplication;
import com.Renvano.SimulationApp.Object.CommonObject;
import com.Renvano.SimulationApp.Sounds.Effects;
import com.Renvano.SimulationApp.Utils.APICallBack;
import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.ConstantsUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DBUtils;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.DownloadManager;
import com.Renvano.SimulationApp.Utils.MyPopupCallBack;
import com.Renvano.SimulationApp.Utils.Utils;
import com.Renvano.SimulationApp.Utils.ValidationUtils;
import com.ixbevia.flower.R;
import com.google.gson.Gson;

import java.util.HashMap;

public class BackupRestoreActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Codes stored in mCurrentAPIRetry to pick which request retry() sends again.
	 */
	private final int API_RETRY_CHECK_USER_EXIST = 1;
	private final int API_RETRY_PROCESS_BACKUP_DATA = 2;
	private final int API_RETRY_PROCESS_RESTORE_DATA = 3;
	/**
	 * Moves from CHECK_USER_EXIST to PROCESS_BACKUP_DATA once the user is found or a backup is
	 * sent, and to PROCESS_RESTORE_DATA when a restore starts.
	 */
	private int mCurrentAPIRetry = API_RETRY_CHECK_USER_EXIST;
	private CorrectSizeUtil mCorrect = null;
	private Button mBtnBack = null;
	private Button mBtnBackUp = null;
	private Button mBtnRestore = null;
	private EditText mEdtID = null;
	private EditText mEdtPassword = null;
	private TextView mTxtState = null;
	/**
	 * Count of network failures in a row, shared by backup and restore; see the trace in
	 * backup()'s networkFail.
	 */
	private int mRetryAPI = 0;
	/**
	 * Kept from the last restore call so that a network-failure resend or retry() sends the same
	 * email and password.
	 */
	private String emailRestore = "";
	private String passwordRestore = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set layout
        setContentView(R.layout.activity_backup_restore);

        mCorrect = new CorrectSizeUtil(this);
        mCorrect.correctWithParentPadding(findViewById(R.id.rlt_root));
        
        // API to call again on retry
        mCurrentAPIRetry = API_RETRY_CHECK_USER_EXIST;
        
        initView();
        
        // Starts the lookup at once; until mCurrentAPIRetry changes, retry() runs this lookup
        // again.
        checkUserExist();
    }
    
    // init view
    private void initView() {
        mBtnBack = (Button) findViewById(R.id.btn_back_correlation);
        mBtnBackUp = (Button) findViewById(R.id.btn_backup);
        mBtnRestore = (Button) findViewById(R.id.btn_restore);
        mEdtID = (EditText) findViewById(R.id.edt_id);
        mEdtPassword = (EditText) findViewById(R.id.edt_password);
        mTxtState = (TextView) findViewById(R.id.txt_backup_state);
        mTxtState.getPaint().setFakeBoldText(true);

        mBtnBack.setOnClickListener(this);
        mBtnBackUp.setOnClickListener(this);
        mBtnRestore.setOnClickListener(this);
    }

	@Override
	public void onUserExist(String userName) {
		super.onUserExist(userName);
		// A backup counts as existing only when both credentials inherited from the base activity
		// are non-null and non-empty; otherwise isBackupExist keeps its earlier value.
		if (mEmailBackup !=null && mPasswordBackup != null && !mEmailBackup.equals("") && !mPasswordBackup.equals("")){
			isBackupExist = true;
		}
		setBackupState();
		mCurrentAPIRetry = API_RETRY_PROCESS_BACKUP_DATA;
	}

	private void setBackupState(){
		// The fields are prefilled with the stored credentials only when a backup exists, so
		// backing up again sends those values unless the user edits them.
		if (!isBackupExist){
			mTxtState.setText(getResources().getString(R.string.backup_txt_backup_not_exist));
		}else{
			mTxtState.setText(getResources().getString(R.string.backup_txt_backup_exist));
			mEdtID.setText(mEmailBackup);
			mEdtPassword.setText(mPasswordBackup);
		}
	}
	
	@Override
	public synchronized void onClick(View v) {
		// When ClickUtil's clickAction returns false the click is dropped before any sound or
		// action.
		if (!ClickUtil.getInstance(mActivity).clickAction())
			return;
		
		switch (v.getId()) {
			case R.id.btn_back_correlation:
				onBackPressed();
			break;
			
			case R.id.btn_backup:{
				Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, BackupRestoreActivity.this);
				clickBackup();
			}break;
			
			case R.id.btn_restore:{
				Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, BackupRestoreActivity.this);
				clickRestore();
			}break;

			default:
			break;
		}
	}
	
	// backup 
	private void clickBackup(){
		String email = mEdtID.getText().toString();
		String password = mEdtPassword.getText().toString();
		// The confirm dialog appears only after all checks pass; on failure valid() has already
		// shown the error dialog.
		if (valid(email, password)){
			backupConfirmDialog();
		}
	}
	
	private boolean valid(String email,String password){
		boolean res = false;
		int validEmail = ValidationUtils.validateEmail(email);
		int validPasswod = ValidationUtils.validatePassword(password);
		String errorMessage = "";
		// Checks run in this order: empty email, empty password, email length, password length,
		// email format. Only the first failure is shown.
		if (validEmail == ValidationUtils.FAIL_EMAIL_EMPTY){
			errorMessage = getResources().getString(R.string.backup_txt_email_empty);
			showValidFailDialog(errorMessage);
		}else if (validPasswod == ValidationUtils.FAIL_PASSWORD_EMPTY){
			errorMessage = getResources().getString(R.string.backup_txt_password_empty);
			showValidFailDialog(errorMessage);
		}else if (validEmail == ValidationUtils.FAIL_EMAIL_LENGTH){
			errorMessage = getResources().getString(R.string.backup_txt_email_length);
			showValidFailDialog(errorMessage);
		}else if (validPasswod == ValidationUtils.FAIL_PASSWORD_LENGTH){
			errorMessage = getResources().getString(R.string.backup_txt_password_length);
			showValidFailDialog(errorMessage);
		}else if (validEmail == ValidationUtils.FAIL_EMAIL_FORMAT){
			errorMessage = getResources().getString(R.string.backup_txt_email_format);
			showValidFailDialog(errorMessage);
		}else{
			res = true;
		}
		
		return res;
	}
	
	private void showValidFailDialog(String fail){
		String yes = getResources().getString(R.string.popup_btn_close);
		String title = getResources().getString(R.string.popup_txt_title_error);
		// For showOKDialog the array is button, title, message; every callback is empty, so
		// closing only dismisses the dialog.
		showOKDialog(new String[]{yes,title,fail}, new MyPopupCallBack() {
			@Override
			public void ok(String[] params) {
			}
			
			@Override
			public void ok() {
				
			}
			
			@Override
			public void cancel() {
			}
		});
	}
	
	private void backupConfirmDialog(){
		String no = getResources().getString(R.string.popup_btn_no);
		String title = getResources().getString(R.string.popup_txt_title_confirm);;
		String detail = "";
		String yes = "";
		// The wording depends on isBackupExist: a first backup asks a plain yes/no, while an
		// existing backup asks to override.
		if (!isBackupExist){
		    detail = getResources().getString(R.string.popup_txt_backup_confirm);
		    yes = getResources().getString(R.string.popup_btn_yes);
		}else{
			detail = getResources().getString(R.string.popup_txt_backup_override_confirm);
			yes = getResources().getString(R.string.popup_btn_override);
		}
	    
	    showYesNoDialog(new String[]{yes,no,title,detail}, new MyPopupCallBack() {
			@Override
			public void ok(String[] params) {
			}
			
			@Override
			public void ok() {
				// Only the yes button sends the request; no and dismiss leave the fields as they
				// are.
				backup();
			}
			
			@Override
			public void cancel() {
			}
		});
	}
	
	private void backup(){
       // Set before sending so that retry() after a failure sends the backup again.
       mCurrentAPIRetry = API_RETRY_PROCESS_BACKUP_DATA;
       HashMap<String, String> data = Utils.getBasicApiHashData(BackupRestoreActivity.this);
       data.put("email_address",mEdtID.getText().toString());
       data.put("password",mEdtPassword.getText().toString());
       Utils.LoadJSON(BackupRestoreActivity.this,data, ConstantsUtil.URL_API_PROCESS_BACKUP_DATA, new APICallBack() {
           @Override
           public void uiStart() {
           }

           @Override
           public void uiEnd() {
           }

           @Override
           public void success(String successString, int type) {
               // Returns early when checkMaintainAndBanned reports true, leaving mRetryAPI and
               // isBackupExist unchanged.
               if (checkMaintainAndBanned(successString)) return;
               DLog.e("backup successsss", ""+successString);
               mRetryAPI = 0;
               // parsing data
               Gson gson = new Gson();
               CommonObject res = gson.fromJson(successString, CommonObject.class);
               // Only result "1" gives feedback; any other result leaves the screen as it is.
               if (res.junonboyapp.response.result.equals("1")){
            	   runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The dialog is built before isBackupExist is set, so its text reflects
						// the state before this backup: a first backup shows the done text, a
						// later one the override-done text.
						showBackupResultDialog();
						isBackupExist = true;
					}
				});
               }
           }

           @Override
           public void networkFail() {
               // Trace from 0: failures 1, 2 and 3 each send again; failure 4 shows the dialog and
               // sets the count to 1. After that, a new round fails at 2 and 3 and shows the
               // dialog at 4, so later rounds make three attempts instead of four.
               mRetryAPI ++;
               if (mRetryAPI>=4){
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               // Resetting to 1 rather than 0 makes every round after the first
                               // one attempt shorter.
                               mRetryAPI = 1;
                               showYesNoDialog(null, callbackEmpty);
                           }
                       });
               }else{
                       backup();
               }
           }

           @Override
           public void fail(String failString) {

           }
       });
	}
	
	private void showBackupResultDialog(){
		String yes = getResources().getString(R.string.popup_btn_close);
		String title = getResources().getString(R.string.popup_txt_title_done);
		String backupSuccess = getResources().getString(R.string.popup_txt_backup_done);
		// Reads isBackupExist before success sets it; see the trace in backup().
		if (isBackupExist){
			backupSuccess = getResources().getString(R.string.popup_txt_backup_override_done);
		}
	    showOKDialog(new String[]{yes,title,backupSuccess}, new MyPopupCallBack() {
			@Override
			public void ok(String[] params) {
			}
			
			@Override
			public void ok() {
				// Closing the done dialog also leaves this screen.
				onBackPressed();
			}
			
			@Override
			public void cancel() {
				
			}
		});
	}
	
	// restore
	
	private void clickRestore(){
		// The counter is reset here, so each restore starts with four attempts, while backup keeps
		// any count left over.
		mCurrentAPIRetry = API_RETRY_PROCESS_RESTORE_DATA;
		mRetryAPI = 0;
		// Disabled while the restore dialog is open; only its ok(params) path turns it back on.
		mEdtPassword.setEnabled(false);
		String ok = getResources().getString(R.string.popup_btn_next);
		String title = getResources().getString(R.string.popup_txt_restore_title);;
		String detail = getResources().getString(R.string.popup_txt_restore_detail);
		String idTitle = getResources().getString(R.string.popup_txt_restore_label_id);
		String passwordTitle = getResources().getString(R.string.popup_txt_restore_label_password);
	    
	    showInviteRestoreDialog(new String[]{ok,title,detail,idTitle,passwordTitle}, new MyPopupCallBack() {
			@Override
			public void ok(String[] params) {
		   	   // params[0] is the entered email and params[1] the password, in that order for
		   	   // valid() and the confirm dialog.
		   	   DLog.e("res", params[0]);
		   	   runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mEdtPassword.setEnabled(true);
					}
				});
		   	   if (valid(params[0], params[1])){
		   		   showConfirmRestoreDialog(params[0], params[1]);
		   	   }
			}
			
			@Override
			public void ok() {
				
			}
			
			@Override
			public void cancel() {
			}
		});
	}
	
	private void showConfirmRestoreDialog(final String email,final String password){
		String ok = getResources().getString(R.string.popup_btn_override);
		String cancel = getResources().getString(R.string.popup_btn_cancel);
		String title = getResources().getString(R.string.popup_txt_title_confirm);;
		String detail = getResources().getString(R.string.popup_txt_restore_confirm);
		// the confirm button sits in the cancel slot, so cancel() starts the restore
	    showYesNoDialogLong(new String[]{cancel,ok,title,detail}, new MyPopupCallBack() {
			@Override
			public void ok(String[] params) {
			}
			
			@Override
			public void ok() {
			}
			
			@Override
			public void cancel() {
				restore(email, password);
			}
		});
	}
	
	private void restore(String email,String password){
		// Stored before sending so that resends can reuse them without the dialog.
		emailRestore = email;
		passwordRestore = password;
		HashMap<String, String> data = Utils.getBasicApiHashData(BackupRestoreActivity.this);
		data.put("email_address", email);
		data.put("password", password);
		Utils.LoadJSON(BackupRestoreActivity.this, data, ConstantsUtil.URL_API_PROCESS_RESTORE_DATA, new APICallBack() {
			
			@Override
			public void uiStart() {
			}
			
			@Override
			public void success(String successString, int type) {
	            if (checkMaintainAndBanned(successString)) return;
	            DLog.e("resstore result", successString+"");
	            // 0 matches no branch in retry(), so once any response arrives a retry does
	            // nothing until the next backup or restore is sent.
	            mCurrentAPIRetry = 0;
	            //parsing data
	            Gson gson = new Gson();
	            CommonObject obj = gson.fromJson(successString, CommonObject.class);
	            // The result string is parsed as an int: -1 and -2 are errors, and any other value
	            // is treated as success.
	            handleRestoreResult(Integer.parseInt(obj.junonboyapp.response.result));
			}
			
			@Override
			public void networkFail() {
	           mRetryAPI ++;
	            if (mRetryAPI>=4){
	                    runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                            mRetryAPI = 1;
	                            showYesNoDialog(null, callbackEmpty);
	                        }
	                    });
	            }else{
	                    restore(emailRestore, passwordRestore);
	            }
			}
			
			@Override
			public void fail(String failString) {
				
			}
			
			@Override
			public void uiEnd() {
			}
		});
	}

	private void handleRestoreResult(int resultCode){
		DLog.d("backup successsss", ""+resultCode);
        // -1 shows the authentication error and -2 the same-device error; nothing is wiped in
        // either case.
        if ( resultCode == -1 || resultCode == -2){
            String ok = getResources().getString(R.string.popup_btn_close);
            String title = getResources().getString(R.string.popup_txt_title_error);
            String detail = getResources().getString(R.string.popup_txt_restore_error_authen);
            if ( resultCode == -2)
            	detail = getResources().getString(R.string.popup_txt_restore_error_same_device);
            showOKDialog(new String[]{ok,title,detail}, new MyPopupCallBack() {
                @Override
                public void ok(String[] params) {
                }

                @Override
                public void ok() {

                }

                @Override
                public void cancel() {
                }
            });
        }else{
        	// Any other code, for example 1, goes on to wipe local data.
        	processRestore();
        }
	}
	
	private void processRestore(){
		// The downloaded files, session and database are cleared before the done dialog appears,
		// so local data is gone even if the user never presses close.
		cleanAppData();
		mShared.clearSession();
		clearDB();
		
		String ok = getResources().getString(R.string.popup_btn_close);
        String title = getResources().getString(R.string.popup_txt_title_done);
        String detail = getResources().getString(R.string.popup_txt_restore_done);
        showOKDialog(new String[]{ok,title,detail}, new MyPopupCallBack() {
            @Override
            public void ok(String[] params) {
            }

            @Override
            public void ok() {
            	// Only the close button restarts; until then the app runs on with the cleared
            	// data.
            	restartApp();
            }

            @Override
            public void cancel() {
            }
        });
	}
	
    private void cleanAppData(){
    	DownloadManager downloadManager=new DownloadManager(BackupRestoreActivity.this,null);
		 downloadManager.clearAllFile();
    }
	
	private void clearDB(){
		DBUtils dbUtil = new DBUtils(BackupRestoreActivity.this);
		dbUtil.clearDB();
	}
	
	private void restartApp(){
		// All tracked activities are finished first so that none survives into the relaunch.
		SimulationApplication.destroyAllActivity();
		SimulationApplication.clearActivity();
        Intent mStartActivity = new Intent(BackupRestoreActivity.this, StartActivity.class);
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT cancels an earlier pending intent with the same request code, so
        // only this launch is scheduled.
        PendingIntent mPendingIntent = PendingIntent.getActivity(BackupRestoreActivity.this, mPendingIntentId,    mStartActivity,PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // StartActivity is scheduled 100 ms ahead in wall-clock time, and then System.exit(0) ends
        // the process, so the alarm starts the app in a fresh process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
	}
	
	@Override
	public void setPoint(String point) {
		
	}

	@Override
	public void retry() {
		// Sends again the request named by mCurrentAPIRetry; any other value, such as the 0 set
		// after a restore response, makes this do nothing.
		if (mCurrentAPIRetry == API_RETRY_CHECK_USER_EXIST){
			checkUserExist();
		}else if (mCurrentAPIRetry == API_RETRY_PROCESS_BACKUP_DATA){
			backup();
		}else if (mCurrentAPIRetry == API_RETRY_PROCESS_RESTORE_DATA){
			restore(emailRestore, passwordRestore);
		}
	}
	
}
