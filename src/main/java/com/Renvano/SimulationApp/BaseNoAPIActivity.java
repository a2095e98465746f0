/*
 * Provides the shared base for the app's screens. On creation each subclass registers itself with
 * SimulationApplication and adds a history entry, and its lifecycle callbacks drive background
 * music and a background hook. Its popup builders post to the UI thread and attach to the layout's
 * rlt_root, so subclasses and network callbacks can show them from any thread. Server replies pass
 * through checkMaintainAndBanned first, and the buying flow runs showBuyingEpisodeDialog,
 * buyEpisode, handleBuyResult and downloadEpisode in that order. Network failures share the
 * mRetryAPI counter and fall back to the abstract retry() that each subclass supplies.
 */
package com.Renvano.SimulationApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.Renvano.SimulationApp.Application.SimulationApplication;
import com.Renvano.SimulationApp.Items.ActivityHistory;
import com.Renvano.SimulationApp.Object.AllTypeScene;
import com.Renvano.SimulationApp.Object.BannedObject;
import com.Renvano.SimulationApp.Object.BuyingEpisodeObject;
import com.Renvano.SimulationApp.Object.CommonObject;
import com.Renvano.SimulationApp.Object.MaintenanceObject;
import com.Renvano.SimulationApp.Sounds.Effects;
import com.Renvano.SimulationApp.Utils.APICallBack;
import com.Renvano.SimulationApp.Utils.BackgroundUtil;
import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.ConstantsUtil;
import com.Renvano.SimulationApp.Utils.DBUtils;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.MyPopupCallBack;
import com.Renvano.SimulationApp.Utils.MyPopupCallBackInviteCode;
import com.Renvano.SimulationApp.Utils.SharedPreferenceUtils;
import com.Renvano.SimulationApp.Utils.Utils;
import com.Renvano.SimulationApp.Views.Popup1EdittextView;
import com.Renvano.SimulationApp.Views.Popup2EdittextView;
import com.Renvano.SimulationApp.Views.PopupOnlyButtonView;
import com.ixbevia.flower.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses implement setPoint and retry. Popups look up R.id.rlt_root and the loading overlay
 * looks up R.id.rlt_loading in the subclass's content view.
 */
public abstract class BaseNoAPIActivity extends Activity {
    // Defined variable
    //User does not exist in database
    public static final int REQUEST_CODE_REGISTER = 43592534;
    public static int INTENT_REQUEST_CODE_DOWNLOAD = 2818;
    
    /**
     * Set to this in onCreate. The point click listener uses it both as a Context and for the
     * ShopActivity check.
     */
    public Activity mActivity = null;
    /**
     * Identifies the request in flight; buyEpisode sets it to API_PROCESS_BUYING_EPISODE before
     * calling the server, and no other method here assigns it.
     */
    public int mAPICode = 0;
    
    // Popup
    public RelativeLayout mRltDialog = null;
    /**
     * Set to true by checkMaintainAndBanned when the server reports maintenance or a ban; while it
     * is true, Back closes the whole application instead of returning to the previous screen.
     */
    public boolean mMustCloseApp = false;
    
    // Persistent storage for point, name, etc.
    public SharedPreferenceUtils mShared = null;
    
    // Pauses the background sound when the app goes to the background
    private BackgroundUtil mBackground = null;

    // Current position
    protected int mCharacterCurrent = 0;
    protected int mTypeSceneCurrent = 0;
    protected int mEpisodeCurrent = 0;

    /**
     * Consecutive network-failure count shared by buyEpisode and initListEpisode. Each failure
     * increments it; at four the retry popup appears and the count drops back to 1.
     */
    public int mRetryAPI = 0;
    /**
     * Request code for the shop that goToShopBuyTicket opens with startActivityForResult.
     */
    protected final int BUY_REQUEST_CODE = 289289;
    
    // START: APICode
    public final static int API_CHECK_USER_EXIST = 20;
    public final static int API_GET_VERSION_EPISODE = 21;
    public final static int API_PROCESS_BUYING_EPISODE = 22;

    // START: FOR RETRY API
    protected final int RETRY_API_INIT = 0;
    
    // Point
    protected int mPrice = 0;
    /**
     * Point balance and episode price read by handleBuyResult: after a successful purchase the
     * saved balance is mMyPoint minus mPrice.
     */
    protected int mMyPoint = 0;
    /**
     * Episode rows for the current screen. When non-null, handleBuyResult marks matching rows
     * bought in place; when null, it reads the row from the database instead.
     */
    protected ArrayList<BuyingEpisodeObject> mList = null;
    
    /**
     * Reset to RETRY_API_INIT at the start of initListEpisode.
     */
    protected int mRetryAPICode = RETRY_API_INIT;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Integrate SimulationApplication class with @activity
        if (!(this instanceof RegisterActivity)) {
            // Any screen except RegisterActivity asks SimulationApplication to destroy the tracked
            // activities before registering itself. RegisterActivity is opened with
            // startActivityForResult from onUserNotExist, so the screen that opened it is left in
            // place.
            SimulationApplication.destroyAllActivity();
        }
        SimulationApplication.addActivity(this);
        
        // Saved data from Application
        mShared = new SharedPreferenceUtils(this);
        // mActivity, mBackground and mDBUtils are assigned here, so they stay null until onCreate
        // runs.
        mActivity = this;
        mBackground = new BackgroundUtil(this);

        // Save history
        ActivityHistory history = new ActivityHistory();
        // A new entry is added on every creation, so reopening the same screen records it again.
        history.setActivity_name(this.getClass().getSimpleName());
        history.setIntent(this.getIntent());
        SimulationApplication.addActivityHistory(history);
        
        // The buying, download and mapping methods all use mDBUtils; calling them before onCreate
        // would hit a null field.
        mDBUtils = new DBUtils(this);
        
        
    }

    // Implemented by subclass
    public abstract void setPoint(String pointText);

    @Override
    protected void onResume() {
        super.onResume();
        
        // sContext is refreshed with the application context on every resume, before music
        // playback is requested.
        SimulationApplication.sContext = this.getApplicationContext();
        SimulationApplication.playBGM();
        SimulationApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        // Paired with activityResumed in onResume; the visibility that onStop reads comes from
        // these two calls.
        SimulationApplication.activityPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // This check sits in onStop because Android calls it after the next activity's onResume.
        // When moving between this app's screens, activityResumed has therefore already been
        // reported by the time isActivityVisible is asked.
        if (!SimulationApplication.isActivityVisible()) {
            mBackground.comeBackground();
            SimulationApplication.pauseBGM();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Release drawables to reduce memory use
        Utils.unbindDrawables(findViewById(android.R.id.content)); 
        // Drawables of the content view are unbound first, then two garbage-collection requests
        // are issued; the runtime may ignore them.
        System.gc();
        Runtime.getRuntime().gc();
    }
    
    // *******************************************************
    // ** BEGIN POPUP
    // *******************************************************
    
    public void showOKDialog(final String[] resources, final MyPopupCallBack callback) {
        // Posts to the UI thread, so callers on network threads can use it. resources must be
        // non-null with at least three entries in the order OK label, title, detail; the cancel
        // slot of setText gets an empty string.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                PopupOnlyButtonView pop = new PopupOnlyButtonView(BaseNoAPIActivity.this);
                pop.setType(PopupOnlyButtonView.POPUP_TYPE_OK_);
                
                String ok = resources[0];
                String title = resources[1];
                String detail = resources[2];
                
                pop.setText(ok, "", title, detail);
                pop.setCallBack(callback);
                pop.attachToParent((RelativeLayout)findViewById(R.id.rlt_root));
                Effects.getInstance().soundTouch(Effects.SOUND_BACK_POPUP, BaseNoAPIActivity.this);
            }
        });
    }

    /**
     * Works like the three-entry variant, but the view is built in its additional-detail mode.
     * resources needs a fourth entry, which is passed to setText as the extra detail.
     */
    public void showOKDialog(final String[] resources, final MyPopupCallBack callback, boolean isNeedAddDetail) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopupOnlyButtonView pop = new PopupOnlyButtonView(BaseNoAPIActivity.this, true);
                pop.setType(PopupOnlyButtonView.POPUP_TYPE_OK_);

                String ok = resources[0];
                String title = resources[1];
                String detail = resources[2];
                String addDetail = resources[3];
                pop.setText(ok, "", title, detail, addDetail);
                pop.setCallBack(callback);
                pop.attachToParent((RelativeLayout) findViewById(R.id.rlt_root));
                Effects.getInstance().soundTouch(Effects.SOUND_BACK_POPUP, BaseNoAPIActivity.this);
            }
        });
    }

    /**
     * resources, when given, is OK, cancel, title, detail. A null array falls back to the
     * yes/cancel labels with the error title and no-network text. A null callback falls back to
     * callbackRetry, so showYesNoDialog(null, null) is a complete retry prompt.
     */
    public void showYesNoDialog(final String[] resources, final MyPopupCallBack callback) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PopupOnlyButtonView pop = new PopupOnlyButtonView(BaseNoAPIActivity.this);
                pop.setType(PopupOnlyButtonView.POPUP_TYPE_OK_CANCEL_SHORT);

                String ok;
                String cancel;
                String title;
                String detail;

                if (resources == null) {
                    ok = getResources().getString(R.string.popup_btn_yes);
                    cancel = getResources().getString(R.string.popup_btn_cancel);
                    title = getResources().getString(R.string.popup_txt_title_error);
                    detail = getResources().getString(R.string.popup_txt_detail_nonetwork);
                } else {
                    ok = resources[0];
                    cancel = resources[1];
                    title = resources[2];
                    detail = resources[3];
                }

                pop.setText(ok, cancel, title, detail);

                pop.setCallBack(callback == null ? callbackRetry : callback);
                pop.attachToParent((RelativeLayout)findViewById(R.id.rlt_root));
                Effects.getInstance().soundTouch(Effects.SOUND_BACK_POPUP, BaseNoAPIActivity.this);
            }
        });
    }
    
    /**
     * Same fallbacks as showYesNoDialog. isNeedAdditionalDetail goes only to the view constructor;
     * setText still receives just the four texts.
     */
    public void showYesNoDiaLog(final String[] resources, final MyPopupCallBack callback, final boolean isNeedAdditionalDetail) {
       runOnUiThread(new Runnable() {
           
           @Override
           public void run() {
               PopupOnlyButtonView pop = new PopupOnlyButtonView(BaseNoAPIActivity.this, isNeedAdditionalDetail);
               pop.setType(PopupOnlyButtonView.POPUP_TYPE_OK_CANCEL_SHORT);        
               
               String ok;
               String cancel;
               String title;
               String detail;
               
               if(resources == null){
                   ok = getResources().getString(R.string.popup_btn_yes);
                   cancel = getResources().getString(R.string.popup_btn_cancel);
                   title = getResources().getString(R.string.popup_txt_title_error);
                   detail = getResources().getString(R.string.popup_txt_detail_nonetwork); 
               }else{
                   ok = resources[0];
                   cancel = resources[1];
                   title = resources[2];
                   detail = resources[3];
               }
               
               pop.setText(ok , cancel,title, detail);
               
               pop.setCallBack(callback == null ? callbackRetry : callback);
               pop.attachToParent((RelativeLayout)findViewById(R.id.rlt_root));
               Effects.getInstance().soundTouch(Effects.SOUND_BACK_POPUP, BaseNoAPIActivity.this);
           }
       });
   }
    
    /**
     * Matches showYesNoDialog, including both null fallbacks, except for the
     * POPUP_TYPE_OK_CANCEL_LONG layout.
     */
    public void showYesNoDialogLong(final String[] resources, final MyPopupCallBack callback) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PopupOnlyButtonView pop = new PopupOnlyButtonView(BaseNoAPIActivity.this);
                pop.setType(PopupOnlyButtonView.POPUP_TYPE_OK_CANCEL_LONG);

                String ok;
                String cancel;
                String title;
                String detail;

                if (resources == null) {
                    ok = getResources().getString(R.string.popup_btn_yes);
                    cancel = getResources().getString(R.string.popup_btn_cancel);
                    title = getResources().getString(R.string.popup_txt_title_error);
                    detail = getResources().getString(R.string.popup_txt_detail_nonetwork);
                } else {
                    ok = resources[0];
                    cancel = resources[1];
                    title = resources[2];
                    detail = resources[3];
                }

                pop.setText(ok, cancel, title, detail);

                pop.setCallBack(callback == null ? callbackRetry : callback);
                pop.attachToParent((RelativeLayout)findViewById(R.id.rlt_root));
                Effects.getInstance().soundTouch(Effects.SOUND_BACK_POPUP, BaseNoAPIActivity.this);
            }
        });
    }
    
    /**
     * Builds a Yes/No confirmation whose detail is popup_txt_episode_price formatted with
     * ticketTotal. Yes starts buyEpisode with the three ids; No does nothing.
     */
    public void showBuyingEpisodeDialog(int ticketTotal, final int charId, final int typeScene, final int episode){
        String ok = getResources().getString(R.string.popup_btn_yes);
        String cancel = getResources().getString(R.string.popup_btn_no);
        String title = getResources().getString(R.string.popup_txt_title_confirm);
        String detail = getResources().getString(R.string.popup_txt_episode_price, ticketTotal);
        
        showYesNoDialog(new String[]{ok, cancel, title, detail}, new MyPopupCallBack() {
            
            @Override
            public void ok() {
                buyEpisode(charId, typeScene, episode);
            }
            
            @Override
            public void cancel() {
                
            }
            
            @Override
            public void ok(String[] resources) {
                
            }
        });
        
    }
    
    /**
     * Long-layout counterpart of showYesNoDiaLog, with the same null fallbacks for resources and
     * callback.
     */
    public void showYesNoDiaLogLong(final String[] resources, final MyPopupCallBack callback, final boolean isNeedAdditionalDetail) {
       runOnUiThread(new Runnable() {
           
           @Override
           public void run() {
               PopupOnlyButtonView pop = new PopupOnlyButtonView(BaseNoAPIActivity.this, isNeedAdditionalDetail);
               pop.setType(PopupOnlyButtonView.POPUP_TYPE_OK_CANCEL_LONG);      
               
               String ok;
               String cancel;
               String title;
               String detail;
               
               if(resources == null){
                   ok = getResources().getString(R.string.popup_btn_yes);
                   cancel = getResources().getString(R.string.popup_btn_cancel);
                   title = getResources().getString(R.string.popup_txt_title_error);
                   detail = getResources().getString(R.string.popup_txt_detail_nonetwork); 
               }else{
                   ok = resources[0];
                   cancel = resources[1];
                   title = resources[2];
                   detail = resources[3];
               }
               
               pop.setText(ok , cancel,title, detail);
               
               pop.setCallBack(callback == null ? callbackRetry : callback);
               pop.attachToParent((RelativeLayout)findViewById(R.id.rlt_root));
               Effects.getInstance().soundTouch(Effects.SOUND_BACK_POPUP, BaseNoAPIActivity.this);
           }
       });
   }


    /**
     * resources, when non-null, needs five entries: OK, cancel, title, detail and description.
     * With null, the error and no-network texts are used and description is empty. Unlike the
     * Yes/No popups, a null callback is passed through unchanged.
     */
    public void showInviteCodeDialog(final String[] resources, final MyPopupCallBackInviteCode callback) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Popup1EdittextView pop = new Popup1EdittextView(BaseNoAPIActivity.this);

                String ok;
                String cancel;
                String title;
                String detail;
                String description;

                if (resources == null) {
                    ok = getResources().getString(R.string.popup_btn_yes);
                    cancel = getResources().getString(R.string.popup_btn_cancel);
                    title = getResources().getString(R.string.popup_txt_title_error);
                    detail = getResources().getString(R.string.popup_txt_detail_nonetwork); 
                    description = "";
                } else {
                    ok = resources[0];
                    cancel = resources[1];
                    title = resources[2];
                    detail = resources[3];
                    description = resources[4];
                }

                pop.setText(ok, cancel, title, detail, description);
                pop.setCallBack(callback);
                pop.attachToParent((RelativeLayout)findViewById(R.id.rlt_root));
                Effects.getInstance().soundTouch(Effects.SOUND_BACK_POPUP, BaseNoAPIActivity.this);
            }
        });
    }
    
    // Restore user
    public void showInviteRestoreDialog(final String[] resources, final MyPopupCallBack callback) {
        // resources must be non-null with five entries: OK, title, detail, and the labels for the
        // ID and password fields. No cancel text is passed.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Popup2EdittextView pop = new Popup2EdittextView(BaseNoAPIActivity.this);

                String ok = resources[0];
                String title = resources[1];
                String detail = resources[2];
                String idTitle = resources[3];
                String passwordTitle = resources[4];

                pop.setText(ok, title, detail, idTitle, passwordTitle);
                pop.setCallBack(callback);
                pop.attachToParent((RelativeLayout)findViewById(R.id.rlt_root));
                Effects.getInstance().soundTouch(Effects.SOUND_BACK_POPUP, BaseNoAPIActivity.this);
            }
        });
    }
    
    /**
     * Default callback for Yes/No popups that have none of their own. OK calls the subclass's
     * retry(). Cancel opens the exit confirmation, where No runs retry() again and Yes closes the
     * app.
     */
    public MyPopupCallBack callbackRetry = new MyPopupCallBack() {
        
        @Override
        public void ok() {
            retry();
        }

        @Override
        public void cancel() {
            showconfirmCloseApp();
        }

        @Override
        public void ok(String[] resources) {

        }
    };
    
    /**
     * Used after repeated network failures. OK calls retry(); cancel only dismisses, without the
     * exit question that callbackRetry asks.
     */
    MyPopupCallBack callbackEmpty = new MyPopupCallBack() {

        @Override
        public void ok(String[] resources) {

        }

        @Override
        public void ok() {
            retry();
        }

        @Override
        public void cancel() {

        }
    };
    
    /**
     * Each subclass decides what to resend; both fallback callbacks call it.
     */
    abstract public void retry(); 
    
    

    /**
     * It passes its own callback, so No here retries instead of reopening this same prompt the way
     * callbackRetry's cancel would.
     */
    private void showconfirmCloseApp() {
        String ok = getResources().getString(R.string.popup_btn_yes);
        String cancel = getResources().getString(R.string.popup_btn_no);
        String title = getResources().getString(R.string.popup_txt_title_confirm);
        String detail = getResources().getString(R.string.popup_txt_confirm_exit);

        showYesNoDialog(new String[]{ok, cancel, title, detail}, new MyPopupCallBack() {

            @Override
            public void ok(String[] resources) {

            }

            @Override
            public void ok() {
                closeApplication();
            }

            @Override
            public void cancel() {
                retry();
            }
        });
    }

    /**
     * Finishes this screen first, then asks SimulationApplication to destroy the tracked
     * activities, pause music and clear its list.
     */
    public void closeApplication() {
        finish();
        SimulationApplication.destroyAllActivity();
        SimulationApplication.pauseBGM();
        SimulationApplication.clearActivity();
    }

    @Override
    public void onBackPressed() {
        Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, BaseNoAPIActivity.this);
        
        // After a maintenance or ban reply, Back closes the application; otherwise
        // SimulationApplication's BackPrevious handles the navigation.
        if (mMustCloseApp) {
            closeApplication();
        } else {
            SimulationApplication.mApplication.BackPrevious(this);
        }
    }

    // *******************************************************
    // ** END POPUP
    // *******************************************************

    // *******************************************************
    // ** BEGIN LOADING
    // *******************************************************
    public void showMyLoading() {
        // showMyLoading and hideMyLoading only forward to showLoading and hideLoading.
        showLoading();
    }

    public void hideMyLoading() {
        hideLoading();
    }

    /**
     * Does nothing when the current layout has no rlt_loading view.
     */
    public void showLoading() {
        View rltLoading = findViewById(R.id.rlt_loading);
        if (rltLoading != null) {
            rltLoading.setVisibility(View.VISIBLE);
            // The empty click listener makes the overlay clickable, so taps on it are consumed and
            // do not reach the views underneath while loading is shown.
            rltLoading.setOnClickListener(new View.OnClickListener() {
                @Override
                public synchronized void onClick(View v) {
                }
            });
        }
    }

    public void hideLoading() {
        View rltLoading = findViewById(R.id.rlt_loading);
        if (rltLoading != null) {
            // GONE also removes the overlay from layout. The click listener stays attached for the
            // next showLoading.
            rltLoading.setVisibility(View.GONE);
        }
    }

    // *******************************************************
    // ** END LOADING
    // *******************************************************
    
    protected void showMaintenanceDialog(String message) {
        // The server's maintenance message becomes the detail text, and pressing Close calls
        // closeApplication.
        String ok = getResources().getString(R.string.popup_btn_close);
        String title = getResources().getString(R.string.popup_txt_maintenance);
        String detail = message;

        showOKDialog(new String[]{ok, title, detail}, new MyPopupCallBack() {

            @Override
            public void ok(String[] resources) {

            }

            @Override
            public void ok() {
                closeApplication();
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * The server's ban message becomes the detail text, and Close ends the application through
     * closeApplication.
     */
    protected void showBannedDialog(String bannedReason) {
        String ok = getResources().getString(R.string.popup_btn_close);
        String title = getResources().getString(R.string.popup_txt_banned);
        String detail = bannedReason;

        showOKDialog(new String[]{ok, title, detail}, new MyPopupCallBack() {

            @Override
            public void ok(String[] resources) {

            }

            @Override
            public void ok() {
                closeApplication();
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * The extras set registermode to true. The result comes back to onActivityResult under
     * REQUEST_CODE_REGISTER.
     */
    protected void onUserNotExist() {
        Intent i = new Intent(this, RegisterActivity.class);
        i.putExtra("registermode", true);
        startActivityForResult(i, REQUEST_CODE_REGISTER);
    }

    /**
     * Parses the same JSON twice, once as MaintenanceObject and once as BannedObject. It returns
     * true when it has shown a blocking dialog, so callers skip normal handling. Maintenance wins:
     * with status_maintenance 1 and ban_reason 1, only the maintenance dialog appears.
     */
    public boolean checkMaintainAndBanned(String jsonString){
        Gson gson = new Gson();
        MaintenanceObject maintenanceObject = gson.fromJson(jsonString, MaintenanceObject.class);
        BannedObject bannedObject = gson.fromJson(jsonString, BannedObject.class);

        // The ban branch is reached only when the maintenance parse produced junonboyapp.response;
        // without it, the method returns false and nothing is shown.
        if (maintenanceObject != null && maintenanceObject.junonboyapp != null
                && maintenanceObject.junonboyapp.response != null) {
            if (maintenanceObject.junonboyapp.response.status_maintenance == 1) {
                // mMustCloseApp is set before the dialog is posted, so pressing Back while the
                // popup is open also closes the app.
                mMustCloseApp = true;
                showMaintenanceDialog(maintenanceObject.junonboyapp.response.message_maintenance);

                return true;
            } else if (bannedObject.junonboyapp.response.ban_reason == 1) {
                mMustCloseApp = true;
                showBannedDialog(bannedObject.junonboyapp.response.ban_message);

                return true;
            } 
        }
        
        return false;

    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Tapping the point display opens the shop, except inside the shop itself
        if (!(mActivity instanceof ShopActivity) && findViewById(R.id.txt_main_point) != null) {

            // Runs on every focus change and replaces the listener on txt_main_point each time.
            // ShopActivity is excluded, so the point display does not reopen the shop from inside
            // the shop.
            findViewById(R.id.txt_main_point).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clickAction gates the tap; when it returns false, nothing happens.
                    if (ClickUtil.getInstance(mActivity).clickAction()) {

                        Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, mActivity);
                        
                        // Load intent shop activity
                        Intent intentShop = new Intent(mActivity, ShopActivity.class);
                        startActivity(intentShop);
                    }
                }
            });
        }
    }

    // *******************************************
    // ** BUYING EPISODES
    // ******************************************
    protected void buyEpisode(final int character, final int typeScene, final int episode) {
        // The ids are recorded in the current-position fields before the request is sent. A retry
        // from networkFail writes the same values again.
        mCharacterCurrent = character;
        mTypeSceneCurrent = typeScene;
        mEpisodeCurrent = episode;

        mAPICode = API_PROCESS_BUYING_EPISODE;

        // Starts from Utils.getBasicApiHashData and adds the three ids as decimal strings, for
        // example character 5 becomes "5".
        HashMap<String, String> data = Utils.getBasicApiHashData(BaseNoAPIActivity.this);
        data.put("character_id", ""+character);
        data.put("type_scene", ""+typeScene);
        data.put("episode", ""+episode);

        Utils.LoadJSON(this, data, ConstantsUtil.URL_API_PROCESS_BUYING_EPISODE, new APICallBack() {
            @Override
            public void uiStart() {}

            @Override
            public void uiEnd() {}

            @Override
            public void success(String successString, int type) {
                // A maintenance or ban reply stops here. Otherwise the result code under
                // junonboyapp.response.result decides the outcome in handleBuyResult.
                if (!checkMaintainAndBanned(successString)) {
                    Gson gson = new Gson();
                    CommonObject res = gson.fromJson(successString, CommonObject.class);
                    handleBuyResult(res.junonboyapp.response.result, character, typeScene, episode);
                }
            }

            // Failures 1 to 3 resend the same purchase; the fourth shows the no-network Yes/Cancel
            // popup with callbackEmpty. The counter is then set to 1, not 0, so after the popup
            // three more failures bring it back. Because the counter is shared, failures from
            // initListEpisode count toward the same limit.
            @Override
            public void networkFail() {
                DLog.e("api retry", mRetryAPI+"");
                mRetryAPI++;
                if (mRetryAPI >= 4) {
                    // The popup and the counter reset are both posted to the UI thread, so they
                    // run after networkFail has returned.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRetryAPI = 1;
                            showYesNoDialog(null, callbackEmpty);
                        }
                    });
                } else {
                    buyEpisode(character, typeScene, episode);
                }
            }

            @Override
            public void fail(String failString) {}
        });
    }
    
    /**
     * res is compared as text, and each check is separate. A value other than "-1", "0", "1" or
     * "2" shows nothing and changes nothing.
     */
    private void handleBuyResult(String res, int character, int typeScene, int episode){
        // -1 = not enough ticket | 0 = failed | 1, 2 = bought
        if (res.equals("-1")) goToShopBuyTicket();
        
        // OK and every callback here do nothing; this popup only reports the failure.
        if (res.equals("0")) {
            String ok = getResources().getString(R.string.popup_btn_close);
            String error = getResources().getString(R.string.popup_txt_buy_fail_detail);
            String title = getResources().getString(R.string.popup_txt_title_error);
            showOKDialog(new String[]{ok, title, error}, new MyPopupCallBack() {

                @Override
                public void ok(String[] resources) {

                }

                @Override
                public void ok() {

                }

                @Override
                public void cancel() {

                }
            });
        }

        // Both "1" and "2" count as bought; the point deduction, database update and download
        // below run for either.
        if (res.equals("2") || res.equals("1")) {

            /* Subtract point
             * Insert buying episode to DB
             */
            int point = mMyPoint - mPrice;

            // Example: mMyPoint 10 and mPrice 3 save "7" and display "007". %03d pads to three
            // digits but leaves 1234 as "1234".
            mShared.savePoint(point + "");
            setPoint(String.format("%03d", point));

            // Every row matching character, type scene and episode is marked bought and written,
            // so duplicate rows in mList are each inserted.
            if (mList != null) {
                for (BuyingEpisodeObject episodeItem : mList) {
                    if (character == episodeItem.character_id
                            && typeScene == episodeItem.type_scene
                            && episode == episodeItem.episode) {

                        episodeItem.is_bought = true;

                        mDBUtils.insertBuyingEpisode(episodeItem);
                    }
                }
            } else {
                // Without mList, the row is looked up by character and episode only, then marked
                // bought and written back.
                BuyingEpisodeObject buyingObj = mDBUtils.selectBuyingEpisode(String.valueOf(character) , String.valueOf(episode));
                buyingObj.is_bought = true;
                mDBUtils.insertBuyingEpisode(buyingObj);
            }
        
            // The ids are passed on as strings; downloadEpisode finishes this screen.
            downloadEpisode(character + "", episode + "", typeScene + "");
        }
    }

    /**
     * Shown for result "-1". Yes opens ShopActivity for a result under BUY_REQUEST_CODE; No does
     * nothing.
     */
    public void goToShopBuyTicket(){
        String ok = getResources().getString(R.string.popup_btn_yes);
        String cancel = getResources().getString(R.string.popup_btn_no);
        String title = getResources().getString(R.string.popup_txt_title_confirm);
        String error = getResources().getString(R.string.popup_txt_not_enough_ticket_go_to_shop);

        showYesNoDialog(new String[]{ok, cancel , title, error}, new MyPopupCallBack() {

            @Override
            public void ok(String[] resources) {

            }

            @Override
            public void ok() {

                Intent i = new Intent(BaseNoAPIActivity.this , ShopActivity.class);
                startActivityForResult(i , BUY_REQUEST_CODE);               
            }

            @Override
            public void cancel() {

            }
        });
    }
    
    /**
     * Clears the stored history detail for this episode and character, then replaces this screen
     * with DownloadActivity. The extras use the keys characterid, episode and typesccene, plus
     * parentactivity set to characterdetail only when mIsPlayBegin is true.
     */
    public void downloadEpisode(String characterId, String episode, String typeScene){
        DLog.e("SimulationApp" ,"BaseNo " + characterId + " - " + "episode " + episode + " - " + "typescene" + typeScene);
        
        // DeleteHistoryDetail takes the episode first and the character second.
        mDBUtils.DeleteHistoryDetail(episode , characterId);
        
        Intent i = new Intent(BaseNoAPIActivity.this, DownloadActivity.class);
        i.putExtra("characterid", characterId);
        i.putExtra("episode", episode);
        i.putExtra("typesccene", typeScene);
        
        if (mIsPlayBegin) {
            i.putExtra("parentactivity", "characterdetail");
        }
        
        // finish() only schedules this activity's end, so startActivity still runs from this
        // context right after it.
        finish();
        startActivity(i);
    }
    
    
    /**
     * Resets mRetryAPICode and builds its own request map rather than starting from
     * getBasicApiHashData. mCharacterId is sent as its string form, and on success the raw JSON
     * goes to handleCharacterEpisodeResult.
     */
    protected void initListEpisode(final String mCharacterId) {
        mRetryAPICode = RETRY_API_INIT;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("key_id", "jnapp-v1");
        data.put("device_id", Utils.getDeviceId(BaseNoAPIActivity.this));
        data.put("version_name", "1.0");
        data.put("character_id", mCharacterId + "");
        data.put("flag_review", "1");

        Utils.LoadJSON(this, data, ConstantsUtil.URL_API_GET_INFO_EPISODE_OF_CHARACTER, new APICallBack() {
            @Override
            public void uiStart() {}

            @Override
            public void uiEnd() {}

            @Override
            public void success(String successString, int type) {
                if (!checkMaintainAndBanned(successString)) {
                    handleCharacterEpisodeResult(successString);
                }
            }

            // Same rule as buyEpisode: failures 1 to 3 call initListEpisode again with the same
            // id, and the fourth shows the callbackEmpty popup, whose OK calls retry() rather than
            // this method.
            @Override
            public void networkFail() {
                DLog.e("api retry", mRetryAPI+"");
                mRetryAPI++;
                if (mRetryAPI >= 4) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRetryAPI = 1;
                            showYesNoDialog(null, callbackEmpty);
                        }
                    });
                } else {
                    initListEpisode(mCharacterId);
                }
            }

            @Override
            public void fail(String failString) {}
        });
    }
    
    /**
     * Flattens every type scene's episode_detail list into one list of BuyingEpisodeObject rows
     * for characterId, in server order. Example: two type scenes with 3 and 0 episodes yield 3
     * rows, each carrying its own scene's type_scene.
     */
    protected ArrayList<BuyingEpisodeObject> mappingBuyingEpisode(AllTypeScene allTypeScene, int characterId){
        ArrayList<BuyingEpisodeObject> buyList = new ArrayList<BuyingEpisodeObject>();

        for (AllTypeScene.AllTypeSceneItem item : allTypeScene.all_type_scene) {
            // episode_detail must be non-null because size() is read before iterating; an empty
            // list adds no rows.
            if (item.episode_detail.size() <= 0) {
                continue;
            }

            for (AllTypeScene.AllTypeSceneItem.AllTypeSceneEpisodeDetail itemDetail : item.episode_detail) {
                BuyingEpisodeObject buyingItem = new BuyingEpisodeObject();
                buyingItem.character_id = characterId;
                buyingItem.episode = itemDetail.episode;
                buyingItem.episode_image = itemDetail.episode_image;
                buyingItem.episode_image_description = itemDetail.episode_image_description;
                
                // A missing need_ticket leaves -1. A present value must be a decimal integer
                // string because parseInt throws otherwise; for example "5" becomes 5.
                int totalTicket = -1;
                if(itemDetail.need_ticket != null) totalTicket = Integer.parseInt(itemDetail.need_ticket);
                
                /////////////////////////////////////////////////////
                if (itemDetail.episode_title != null && !itemDetail.episode_title.equals("") ){
                    // Null and empty titles both become "", and names below follow the same rule,
                    // so these fields are never null in the result.
                    buyingItem.episode_title = itemDetail.episode_title;
                } else buyingItem.episode_title = "";
                /////////////////////////////////////////////////////
                
                /////////////////////////////////////////////////////
                if (itemDetail.episode_name != null && !itemDetail.episode_name.equals("") ){
                    buyingItem.episode_name = itemDetail.episode_name;
                } else buyingItem.episode_name = "";
                /////////////////////////////////////////////////////
                
                buyingItem.need_ticket_total = totalTicket;
                buyingItem.type_scene = item.type_scene;
                
                // A null isPlayFinish leaves is_playfinish at the object's default. "0" gives 0,
                // and any other string, such as "2", gives 1.
                if (itemDetail.isPlayFinish != null){
                    if (!itemDetail.isPlayFinish.equals("0"))
                         buyingItem.is_playfinish = 1;
                    else buyingItem.is_playfinish = 0;
                }
                
                // Only the string "0" means not bought. buying must be present because equals is
                // called on it.
                buyingItem.is_bought = itemDetail.buying.equals("0") ? false : true;
                // is_downloaded comes from the local database, not from the server reply.
                buyingItem.is_downloaded = checkBuyingEpisodeHasDownloaded(buyingItem.character_id, buyingItem.episode);
                
                buyList.add(buyingItem);
            }
        }
        
        return buyList;
    }
    
    /**
     * Empty hook called by initListEpisode after the maintenance and ban check; subclasses parse
     * the episode reply here.
     */
    protected void handleCharacterEpisodeResult(String successString) {
        // Override by subclass
    }
    
    /**
     * Returns true only when the database both records the episode under the character and marks
     * it downloaded; if either is missing, the result is false.
     */
    protected boolean checkBuyingEpisodeHasDownloaded(int characterId, int episodeId) {
        // User bought Episode
        boolean isExistInEpisode = mDBUtils.checkBuyingEpisodeExistInEpisode(characterId, episodeId);

        // Episode downloaded in Episode
        boolean isDownloadInBuyingEpisode = mDBUtils.isEpisodeDownloaded(String.valueOf(characterId), String.valueOf(episodeId));
        
        return isExistInEpisode && isDownloadInBuyingEpisode;
    }
    
    /**
     * Created in onCreate and used by the buying, download and mapping methods.
     */
    public DBUtils mDBUtils = null;
    /**
     * When true, downloadEpisode adds parentactivity=characterdetail to the DownloadActivity
     * Intent.
     */
    public boolean mIsPlayBegin = false;
}
