/*
 * Lets the user change their account name, with an optional invite code. On creation it runs the
 * inherited user check, which fills the name field through onUserExist() and keeps touches blocked
 * until the check answers. Tapping the change button validates the length, then shows dialogs that
 * ask whether to enter an invite code, and then changeUserName() posts the name. The server's
 * result selects the success dialog or the wrong-code dialog. retry() resends the user check until
 * that check has succeeded, and resends the name change after that.
 */
package com.Renvano.SimulationApp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Renvano.SimulationApp.Object.CommonObject;
import com.Renvano.SimulationApp.Sounds.Effects;
import com.Renvano.SimulationApp.Utils.APICallBack;
import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.ConstantsUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.MyPopupCallBack;
import com.Renvano.SimulationApp.Utils.MyPopupCallBackInviteCode;
import com.Renvano.SimulationApp.Utils.Utils;
import com.ixbevia.flower.R;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class ChangeUserNameActivity extends BaseActivity implements View.OnClickListener {

    private CorrectSizeUtil mCorrect = null;
    private Button mBtnBack = null;
    private Button mBtnChangeUserName = null;
    private TextView mTxtTitle = null;
    private EditText mEdtUsername = null;

    /**
     * The invite code of the latest change request, reused whenever that request is sent again.
     */
    private String mInviteCode = "";

    /**
     * The first name from the user check. It is held so that initView() can fill the field if the
     * answer arrived before the views were found.
     */
    String mUserName = "";

    /**
     * Declared here, so changeUserName() counts its own failures, while the inherited
     * checkUserExist() keeps using the parent's counter.
     */
    private int mRetryAPI = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_name);

        mCorrect = new CorrectSizeUtil(this);
        mCorrect.correctWithParentPadding(findViewById(R.id.rlt_root));

        // This runs before initView(), so onUserExist() may run while mEdtUsername is still null.
        // Both places that fill the field allow for that order.
        checkUserExist();

        // init views (include textview, edittext, button, ...)
        initView();
    }

    private void initView() {

        mBtnBack = (Button) findViewById(R.id.btn_back_correlation);
        mTxtTitle = (TextView) findViewById(R.id.txt_backup_title);
        mBtnChangeUserName = (Button) findViewById(R.id.btn_change_user_name);

        mTxtTitle.getPaint().setFakeBoldText(true);

        mBtnBack.setOnClickListener(this);
        mBtnChangeUserName.setOnClickListener(this);

        mEdtUsername = (EditText) findViewById(R.id.edt_username);
        if (!mUserName.equals("")) {
            mEdtUsername.setText(mUserName);
        }


    }


    @Override
    public synchronized void onClick(View v) {
        if (ClickUtil.getInstance(mActivity).clickAction()) {
            switch (v.getId()) {

                case R.id.btn_back_correlation:
                    onBackPressed();
                    break;

                case R.id.btn_change_user_name:
                    Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
                    clickChangeUserName();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onUserExist(String userName) {
        super.onUserExist(userName);
        mUserName = userName;
        // The null check covers an answer that arrives before initView() has found the field.
        if (mEdtUsername != null) {
            mEdtUsername.setText(mUserName);
        }
    }

    /**
     * Required by BaseActivity. handleUserState() calls it with the padded ticket count, which is
     * ignored here.
     */
    @Override
    public void setPoint(String point) {

    }


    /**
     * Accepts 1 to 16 weighted units. "Tom" gives 3 and eight kana give 16, so both are valid.
     * Nine kana give 18 and an empty field gives 0, so both are invalid. Spaces count like any
     * other character.
     */
    private boolean validUsername() {
        String username = mEdtUsername.getText().toString();
        int len = 0;
        try {
            // single-byte characters count 1, others count 2
            for (int i = 0; i < username.length(); i++) {
                int x = String.valueOf(username.charAt(i)).getBytes("UTF-8").length;
                len += (x == 1) ? 1 : 2;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean valid = true;

        if ((len <= 0) || (len > 16)) {
            valid = false;
        }
        return valid;
    }


    private void clickChangeUserName() {
        if (validUsername()) {
            beginChangeUserName();
        } else {
            // The error text defaults to the over-16 message. An empty field switches it to the
            // empty-name message.
            String yes = getResources().getString(R.string.popup_btn_close);
            String title = getResources().getString(R.string.popup_txt_title_error);
            String detail = getResources().getString(R.string.popup_txt_invalid_username_lt_16);

            // check username length
            if (mEdtUsername.getText().toString().length() == 0) {
                detail = getResources().getString(R.string.popup_txt_invalid_username_empty);
            }

            // show dialog
            showOKDialog(new String[]{yes, title, detail}, new MyPopupCallBack() {
                @Override
                public void ok() {
                }

                @Override
                public void ok(String[] result) {
                }

                @Override
                public void cancel() {
                }
            });
        }
    }


    /**
     * Change User Name API Begin
     */
    private void beginChangeUserName() {
        // Disabled while the dialogs and request run. It is re-enabled when the server returns a
        // non-empty result or an error.
        mEdtUsername.setEnabled(false);
        // Yes opens the invite-code entry dialog, and no sends the change at once without a code.
        String yes = getResources().getString(R.string.popup_btn_yes);
        String no = getResources().getString(R.string.popup_btn_no);
        String title = getResources().getString(R.string.popup_txt_title_confirm);
        String detail = getResources().getString(R.string.popup_txt_introduction_code);
        showYesNoDialog(new String[]{yes, no, title, detail}, new MyPopupCallBack() {
            @Override
            public void ok() {
                showInputInviteCodeDialog();
            }

            @Override
            public void ok(String[] result) {
            }

            @Override
            public void cancel() {
                changeUserName("");
            }
        });

    }

    /**
     * The positive button carries the don't-use-invite label and sends the change without a code.
     * The negative button carries the use-invite label and submits the typed code.
     */
    private void showInputInviteCodeDialog() {
        String yes = getResources().getString(R.string.popup_btn_not_use_invite);
        String no = getResources().getString(R.string.popup_btn_use_invite);
        String title = getResources().getString(R.string.popup_txt_title_confirm);
        String detail = getResources().getString(R.string.popup_txt_introduction_code_detail);
        String description = getResources().getString(R.string.popup_txt_introduction_code_description);
        showInviteCodeDialog(new String[]{yes, no, title, detail, description}, new MyPopupCallBackInviteCode() {
            @Override
            public void ok(String inviteCode) {
                changeUserName("");
            }

            @Override
            public void cancel(String inviteCode) {
                // Stored even when empty. An empty code shows an error dialog whose button reopens
                // this entry dialog.
                mInviteCode = inviteCode;
                if (!inviteCode.equals("")) {
                    changeUserName(inviteCode);
                } else {
                    showEmptyCodeDialog();
                }

            }
        });
    }

    private void showEmptyCodeDialog() {
        String yes = getResources().getString(R.string.popup_btn_close);
        String title = getResources().getString(R.string.popup_txt_title_error);
        String detail = getResources().getString(R.string.popup_txt_empty_introduction_code);
        showOKDialog(new String[]{yes, title, detail}, new MyPopupCallBack() {
            @Override
            public void ok() {
                showInputInviteCodeDialog();
            }

            @Override
            public void ok(String[] result) {
            }

            @Override
            public void cancel() {
            }
        });
    }

    private void changeUserName(String inviteCode) {
        // Kept for network retries and retry(), so a change sent without a code resends none.
        mInviteCode = inviteCode;

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("device_id", Utils.getDeviceId(this));
        data.put("key_id", "jnapp-v1");
        data.put("version_name", "1.0");
        // The name is read from the field at send time. The field stays disabled during network
        // resends, so each resend carries the same text.
        data.put("first_name", mEdtUsername.getText().toString()); // Require
        // The introduction_code key is sent only when the code is non-empty.
        if (!inviteCode.equals("")) {
            data.put("introduction_code", inviteCode);
        }

        Utils.LoadJSON(this, data,
                ConstantsUtil.URL_API_UPDATE_INFORMATION_USER, new APICallBack() {

                    @Override
                    public void uiStart() {

                    }

                    @Override
                    public void uiEnd() {

                    }

                    @Override
                    public void success(String successString, int type) {
                        if (checkMaintainAndBanned(successString)) {
                            return;
                        }
                        // A success resets this screen's own failure counter.
                        mRetryAPI = 0;
                        Gson gson = new Gson();
                        CommonObject obj = gson.fromJson(successString,
                                CommonObject.class);
                        DLog.e("change,", obj.junonboyapp.response.result + "");
                        final String res = obj.junonboyapp.response.result;
                        // An empty result shows no dialog and leaves the field disabled.
                        if (!res.equals("")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    changeUserNameSuccess(res);
                                }
                            });
                        }
                    }

                    @Override
                    public void fail(String failString) {
                        // A server error gives the field back and offers the retry dialog.
                        mEdtUsername.setEnabled(true);
                        showYesNoDialog(null, callbackEmpty);
                    }

                    @Override
                    public void networkFail() {
                        DLog.e("api retry", mRetryAPI + "");
                        mRetryAPI++;
                        // Same limit as the user check: three immediate resends from a count of
                        // zero, then the retry dialog, then two resends per round because the
                        // counter restarts at 1.
                        if (mRetryAPI >= 4) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRetryAPI = 1;
                                    showYesNoDialog(null, callbackEmpty);
                                }
                            });
                        } else {
                            changeUserName(mInviteCode);
                        }
                    }
                });
    }

    private void changeUserNameSuccess(String res) {
        // Any result other than "1" or "-1" only re-enables the field, with no dialog.
        mEdtUsername.setEnabled(true);

        if (res.equals("1")) { // Success
            String yes = getResources().getString(R.string.popup_btn_close);
            String title = getResources().getString(R.string.popup_txt_title_done);
            String detail = getResources().getString(R.string.popup_txt_success_change_name);

            // show dialog
            showOKDialog(new String[]{yes, title, detail}, new MyPopupCallBack() {
                @Override
                public void ok() {
                    // Closing the success dialog leaves the screen.
                    onBackPressed();
                }

                @Override
                public void ok(String[] result) {
                }

                @Override
                public void cancel() {
                }
            });
        } else if (res.equals("-1")) {
            String yes = getResources().getString(R.string.popup_btn_close);
            String title = getResources().getString(R.string.popup_txt_title_error);
            // A result of "-1" means the server rejected the invite code. The field has already
            // been re-enabled, so the user can edit and try again.
            String detail = getResources().getString(R.string.popup_txt_wrong_introduction_code);
            showOKDialog(new String[]{yes, title, detail}, new MyPopupCallBack() {
                @Override
                public void ok() {
                }

                @Override
                public void ok(String[] result) {
                }

                @Override
                public void cancel() {
                }
            });
        }
    }

    /**
     * Change User Name API End
     */
    @Override
    public void retry() {
        // Until the user check has succeeded, the request that failed was the user check.
        if (!checkUser)
            checkUserExist();
        else
            changeUserName(mInviteCode);
    }

}
