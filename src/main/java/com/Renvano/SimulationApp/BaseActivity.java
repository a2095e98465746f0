/*
 * Checks the device's user with the server, blocks touches until that check answers, and routes
 * episode requests to play, download or purchase. checkUserExist() and checkEpisodeVersion() each
 * record mAPICode and their arguments before posting, so retry() can resend whichever request
 * started last. Both share the inherited mRetryAPI counter, and both hand every successful
 * response first to checkMaintainAndBanned(), which can end the flow with a dialog that closes the
 * app. A found user is saved through mShared and passed to onUserExist() and setPoint(). A missing
 * user opens registration, and cancelling registration closes the app.
 */
package com.Renvano.SimulationApp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.Renvano.SimulationApp.Object.BannedObject;
import com.Renvano.SimulationApp.Object.BuyingEpisodeObject;
import com.Renvano.SimulationApp.Object.MaintenanceObject;
import com.Renvano.SimulationApp.Object.UserObject;
import com.Renvano.SimulationApp.Utils.APICallBack;
import com.Renvano.SimulationApp.Utils.ConstantsUtil;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.JSONUtils;
import com.Renvano.SimulationApp.Utils.MyPopupCallBack;
import com.Renvano.SimulationApp.Utils.SharedPreferenceUtils;
import com.Renvano.SimulationApp.Utils.Utils;
import com.ixbevia.flower.R;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Subclasses must supply setPoint(), which handleUserState() calls with the remaining ticket
 * count. They may override onUserExist() to receive the user's first name.
 */
public abstract class BaseActivity extends BaseNoAPIActivity {

    @Override
    public abstract void setPoint(String value);

    /**
     * Check User se ngăn chặn tất cả tương tác từ người dùng đối với app trong thời gian api được gọi
     */
    protected boolean checkUser = false;
    /**
     * Set when either check request starts. It is cleared after a successful response only when
     * checkMaintainAndBanned() finds no maintenance or ban notice.
     */
    public boolean isChekingUserExist = false;
    /**
     * True when the found user's first_backup_datetime is neither null nor empty. Set by
     * handleUserState().
     */
    public boolean isBackupExist = false;
    /**
     * The found user's email address and password, copied from the check response by
     * handleUserState(). Both stay empty when no user exists.
     */
    public String mEmailBackup = "";
    public String mPasswordBackup = "";
    /**
     * The episode of the last version check, which retry() sends again as it was.
     */
    private BuyingEpisodeObject mEpisodeVersionCurrent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before a subclass can call checkUserExist(), because handleUserState()
        // saves the prolog status, name and points through it.
        mShared = new SharedPreferenceUtils(this);
    }

    /**
     * Posts the device id to the user-check endpoint. A success goes to handleUserState(), and a
     * network failure resends this request until the retry limit.
     */
    public void checkUserExist() {
        // This code makes retry() reissue this request.
        mAPICode = API_CHECK_USER_EXIST;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("key_id", "jnapp-v1");
        data.put("device_id", Utils.getDeviceId(this));
        data.put("version_name", "1.0");
        Utils.LoadJSON(this, data,
                ConstantsUtil.URL_API_CHECK_USER_EXIST, new APICallBack() {

                    @Override
                    public void uiStart() {
                        isChekingUserExist = true;
                    }

                    @Override
                    public void uiEnd() {

                    }

                    @Override
                    public void success(String successString, int type) {
                        if (checkMaintainAndBanned(successString)) {
                            return;
                        }
                        // A success resets the shared failure count, so the next request starts
                        // again from zero.
                        mRetryAPI = 0;
                        handleUserState(successString);
                        isChekingUserExist = false;
                    }

                    @Override
                    public void fail(String failString) {
                        // A server error offers the same retry as the fourth network failure.
                        showYesNoDialog(null, callbackEmpty);
                    }

                    @Override
                    public void networkFail() {
                        DLog.e("api retry", mRetryAPI + "");
                        // From a count of 0, failures one to three resend at once and the fourth
                        // shows the retry dialog. The count is then set to 1, so each later round
                        // allows only two automatic resends before the dialog returns.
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
                            checkUserExist();
                        }
                    }
                });
    }

    /**
     * Called after checkUserExist()
     */

    private void handleUserState(String jsonString) {
        JSONUtils.getResponseString(jsonString);
        // getResponseString() supplies the JSON that is parsed into UserObject. userName holds
        // that JSON until the first result's first_name replaces it.
        String userName = JSONUtils.getResponseString(jsonString);
        // Every user field below is read from the first element of result only.
        if (JSONUtils.getUserExist(jsonString)) {
            Gson gson = new Gson();
            UserObject user = gson.fromJson(userName, UserObject.class);
            userName = user.result.get(0).first_name;
            mEmailBackup = user.result.get(0).email_address;
            mPasswordBackup = user.result.get(0).password;
            mShared.savePrologStatus(user.result.get(0).prolog_status);
            mShared.saveUserName(userName);
            mShared.savePoint(user.result.get(0).ticket_remain_number);
            if (user.result.get(0).first_backup_datetime == null || user.result.get(0).first_backup_datetime.equals(""))
                isBackupExist = false;
            else
                isBackupExist = true;
            onUserExist(userName);
            // setPoint() receives the ticket count padded to three digits: "7" becomes "007",
            // while "1234" stays "1234".
            setPoint(String.format("%03d", Integer.parseInt(user.result.get(0).ticket_remain_number)));
        } else {
            onUserNotExist();
        }
        // Set on both branches. This lets dispatchTouchEvent() deliver touches again and makes
        // ChangeUserNameActivity.retry() resend its name change instead of the check.
        checkUser = true;
    }

    @Override
    public boolean checkMaintainAndBanned(String jsonString) {
        try {
            Gson gson = new Gson();
            MaintenanceObject maintenanceObject = gson.fromJson(jsonString, MaintenanceObject.class);
            BannedObject banned = gson.fromJson(jsonString, BannedObject.class);
            if (maintenanceObject.junonboyapp.response.status_maintenance == 1) {
                // maintenance
                mMustCloseApp = true;
                showMaintenanceDialog(maintenanceObject.junonboyapp.response.message_maintenance);
                return true;
            } else if (banned.junonboyapp.response.ban_reason == 1) {
                // banned
                mMustCloseApp = true;
                showBannedDialog(banned.junonboyapp.response.ban_message);
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @Override
    protected void showMaintenanceDialog(String message) {
        String ok = getResources().getString(R.string.popup_btn_close);
        String title = getResources().getString(R.string.popup_txt_maintenance);
        String detail = message;
        showOKDialog(new String[]{ok, title, detail}, new MyPopupCallBack() {
            @Override
            public void ok() {
                closeApplication();
            }

            @Override
            public void ok(String[] result) {
            }

            @Override
            public void cancel() {
            }
        });
    }

    @Override
    protected void showBannedDialog(String bannedReason) {
        String ok = getResources().getString(R.string.popup_btn_close);
        String title = getResources().getString(R.string.popup_txt_banned);
        showOKDialog(new String[]{ok, title, bannedReason}, new MyPopupCallBack() {
            @Override
            public void ok() {
                closeApplication();
            }

            @Override
            public void ok(String[] result) {
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * Called from handleUserState() with the first name, before setPoint(). It does nothing here,
     * and subclasses override it to use the name.
     */
    public void onUserExist(String userName) {
        // For override
    }

    @Override
    protected void onUserNotExist() {
        // Redirect to Register Screen
        Intent i = new Intent(this, RegisterActivity.class);
        // The registermode extra and REQUEST_CODE_REGISTER tie this launch to onActivityResult(),
        // which closes the app if registration comes back cancelled.
        i.putExtra("registermode", true);
        startActivityForResult(i, REQUEST_CODE_REGISTER);
    }

    // for callback from register activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving registration cancelled closes the app.
        if ((requestCode == REQUEST_CODE_REGISTER)
                && (resultCode == RESULT_CANCELED)) {
            closeApplication();
        }
    }

    // Override retry
    @Override
    public void retry() {
        // Dispatches on the mAPICode set by the request that last started.
        if (mAPICode == API_CHECK_USER_EXIST) { // checkUserExist
            checkUserExist();
        }
        if (mAPICode == API_GET_VERSION_EPISODE) { // checkEpisodeVersion
            checkEpisodeVersion(mEpisodeVersionCurrent);
        }
        if (mAPICode == API_PROCESS_BUYING_EPISODE) { // buyEpisode
            // The three m*Current values are the arguments of the purchase that last started.
            buyEpisode(mCharacterCurrent, mTypeSceneCurrent, mEpisodeCurrent);
        }
    }

    /**
     * Override dispatchTouchEvent để ngăn chặn tất cả tương tác từ người dùng trong thời gian api được gọi
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is consumed without being delivered until the user check completes, except
        // on a shown popup such as the retry dialog of a failed check.
        if (!checkUser && findViewById(R.id.rlt_popup_root) == null)
            return true;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wraps bare ids into a new BuyingEpisodeObject. Only the three ids are set, so is_bought and
     * need_ticket_total keep whatever values a new object has.
     */
    private void checkEpisodeVersion(final int character_id, final int type_scene,
                                     final int episode) {
        final BuyingEpisodeObject buyepisode = new BuyingEpisodeObject();
        buyepisode.character_id = character_id;
        buyepisode.type_scene = type_scene;
        buyepisode.episode = episode;
        checkEpisodeVersion(buyepisode);
    }

    /**
     * Asks the server for the episode's current version. A successful response goes to
     * handleEpisodeVersion() with this same object, and network failures follow the same count as
     * checkUserExist().
     */
    public void checkEpisodeVersion(final BuyingEpisodeObject episode) {

        // This code makes retry() send this request again with the same episode, bought state and
        // price included.
        mAPICode = API_GET_VERSION_EPISODE;
        mEpisodeVersionCurrent = episode;

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("key_id", "jnapp-v1");
        data.put("device_id", Utils.getDeviceId(this));
        data.put("version_name", "1.0");
        data.put("character_id", String.valueOf(episode.character_id));
        data.put("type_scene", String.valueOf(episode.type_scene));
        data.put("episode", String.valueOf(episode.episode));

        Utils.LoadJSON(this, data,
                ConstantsUtil.URL_API_GET_VERSION_EPISODE, new APICallBack() {

                    @Override
                    public void uiStart() {
                        isChekingUserExist = true;
                    }

                    @Override
                    public void uiEnd() {

                    }

                    @Override
                    public void success(String successString, int type) {
                        if (checkMaintainAndBanned(successString)) {
                            return;
                        }
                        mRetryAPI = 0;
                        handleEpisodeVersion(successString, episode);
                        isChekingUserExist = false;
                    }

                    @Override
                    public void fail(String failString) {

                    }

                    @Override
                    public void networkFail() {
                        DLog.e("api retry", mRetryAPI + "");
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
                            checkEpisodeVersion(episode);
                        }
                    }
                });
    }

    public void handleEpisodeVersion(String jsonString,
                                     final BuyingEpisodeObject episode) {
        JSONUtils.getResponseString(jsonString);
        String version = JSONUtils.getVersion(jsonString);
        // When getVersion() returns "-1", nothing is played, downloaded or bought.
        if (!version.equals("-1")) {
            // up-to-date and already downloaded: play directly
            if (mDBUtils.checkVersionEpisode(episode.character_id,
                    episode.episode, version) == 0
                    && mDBUtils.isEpisodeDownloaded(episode.character_id + "",
                    episode.episode + "")) {
                playEpisode(episode.character_id + "", episode.episode + "",
                        episode.type_scene + "");
            } else if ((episode.character_id == 0)
                    && (episode.episode == 1 && (episode.type_scene == 0))) {
                // download the first episode directly
                downloadEpisode(String.valueOf(episode.character_id),
                        String.valueOf(episode.episode),
                        String.valueOf(episode.type_scene));
            } else {
                // Any episode that is not ready to play, other than character 0, episode 1, scene
                // type 0, comes here. checkDowload() asks for purchase confirmation when the
                // episode is unbought and its price is not -1, and downloads it otherwise.
                checkDowload(episode);
            }
        }
    }

    /**
     * Start play activity
     */
    private void playEpisode(String characterId, String episodeId,
                             String typeSccene) {
        Intent i = new Intent(this, PlayActivity.class);
        i.putExtra("characterid", characterId);
        i.putExtra("episode", episodeId);
        i.putExtra("typesccene", typeSccene);
        // When mIsPlayBegin is set, the episode's saved history is deleted first, and the
        // parentactivity extra tells PlayActivity that it was opened from character detail.
        if (mIsPlayBegin) {
            mDBUtils.DeleteHistoryDetail(episodeId, characterId);
            i.putExtra("parentactivity", "characterdetail");
        }
        // The result returns under INTENT_REQUEST_CODE_DOWNLOAD. This class's onActivityResult()
        // acts only on the register code and leaves this one to super.
        startActivityForResult(i, INTENT_REQUEST_CODE_DOWNLOAD);
    }

    /**
     * Buy without confirmation, or download if already bought
     */
    protected void checkDowload(final BuyingEpisodeObject episode, boolean isShowBuyConfirm) {
        // mPrice is recorded before the branch, so it holds this episode's price in either case.
        // An unbought episode whose need_ticket_total is not -1 is bought at once with no dialog.
        // An episode that is bought, or priced -1, is downloaded.
        mPrice = episode.need_ticket_total;
        if (!episode.is_bought && (episode.need_ticket_total != -1)) {
            buyEpisode(episode.character_id, episode.type_scene, episode.episode);
        } else {
            downloadEpisode(episode.character_id + "",
                    episode.episode + "", episode.type_scene + "");
        }
    }


    /**
     * Show confirmation dialog for buying event
     */
    protected void checkDowload(final BuyingEpisodeObject episode) {
        // Uses the same test as the two-argument overload, but an unbought, priced episode first
        // shows a yes/no dialog with the price formatted into popup_txt_episode_price. Only yes
        // calls buyEpisode(); no changes nothing beyond mPrice.
        mPrice = episode.need_ticket_total;
        // check if episode has bought ?
        if (!episode.is_bought && (episode.need_ticket_total != -1)) {

            String ok = getResources().getString(R.string.popup_btn_yes);
            String cancel = getResources().getString(R.string.popup_btn_no);
            String title = getResources().getString(R.string.popup_txt_title_confirm);
            String detail = String.format(getResources().getString(R.string.popup_txt_episode_price), episode.need_ticket_total);

            showYesNoDialog(new String[]{ok, cancel, title, detail}, new MyPopupCallBack() {
                @Override
                public void ok() {
                    buyEpisode(episode.character_id, episode.type_scene, episode.episode);
                }

                @Override
                public void ok(String[] result) {
                }

                @Override
                public void cancel() {
                }
            });

        } else {
            downloadEpisode(episode.character_id + "",
                    episode.episode + "", episode.type_scene + "");
        }
    }

    /*
     * Show Dialog ask user download or not
     */
    private void showDownloadDialog(final String characterId, final String episodeId,
                                    final String typeSccene) {
        // Yes downloads the given episode, and no only writes a log line.
        MyPopupCallBack downloadCallBack = new MyPopupCallBack() {
            @Override
            public void ok() {
                downloadEpisode(characterId, episodeId, typeSccene);
            }

            @Override
            public void ok(String[] result) {
            }

            @Override
            public void cancel() {
                DLog.e("You", "select cancel");
            }
        };

        String download = getResources().getString(R.string.popup_txt_download);
        String ok = getResources().getString(R.string.popup_btn_yes);
        String cancel = getResources().getString(R.string.popup_btn_no);
        String title = getResources().getString(R.string.popup_txt_title_confirm);

        showYesNoDialog(new String[]{ok, cancel, title, download}, downloadCallBack);
    }

}
