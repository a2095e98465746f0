/*
 * Shows a modal popup over a RelativeLayout parent, with one of three button arrangements: a
 * single OK button, a short OK/Cancel row or a long OK/Cancel row. Callers set the type, texts and
 * callback first, and then call attachToParent, which reads those stored values once to inflate
 * the layout, bind the texts, wire the listeners and add the view. OK and Cancel each play a touch
 * sound, remove the popup and then call the callback's ok or cancel. The close button and a
 * background click remove the popup without calling the callback. Size correction runs only after
 * the view is in the parent, and the popup's own padding is put back afterwards.
 */
package com.Renvano.SimulationApp.Views;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renvano.SimulationApp.Sounds.Effects;
import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.MyPopupCallBack;
import com.ixbevia.flower.R;

/**
 * Overlay popup added to a RelativeLayout parent and removed again by any button or background
 * click. The context must be an Activity.
 */
public class PopupOnlyButtonView extends RelativeLayout {
	
	/**
	 * The type values 3 and 4 are declared here, but setType refuses them.
	 */
	public final static int POPUP_TYPE_OK_ = 0;
	public final static int POPUP_TYPE_OK_CANCEL_SHORT = 1;
	public final static int POPUP_TYPE_OK_CANCEL_LONG = 2;
	public final static int POPUP_TYPE_2_TEXT_FIELD = 3;
	public final static int POPUP_TYPE_1_TEXT_1_DESCRIPTION = 4;
	
	/**
	 * Cast to Activity in attachToParent and in the background click listener.
	 */
	private Context mContext = null;
	private CorrectSizeUtil mCorrect = null;
	private int mPopupType = POPUP_TYPE_OK_;
	
	private RelativeLayout mRltOk = null;
	private LinearLayout mLnlOkCancel = null;
	private RelativeLayout mRltOkCancelLong = null;
	private TextView mTxtTitle = null;
	private TextView mTxtDetail = null;
	private TextView mTxtDetailAdditional = null;
	private Button mBtnOK = null;
	private Button mBtnCancel = null;
	private Button mBtnClose = null;
	
	/**
	 * Each text defaults to empty and is shown as is if setText is never called.
	 */
	private String mOK = "";
	private String mTitle = "";
	private String mDetail = "";
	private String mCancel = "";
	private String mAddDetail = "";
	
	private MyPopupCallBack mCallBack = null;
	/**
	 * Set by attachToParent, and detachToParent removes the popup from it, so attachToParent must
	 * have run first.
	 */
	private RelativeLayout mRltParent = null;
	
	/**
	 * Set only through the constructors; it shows the additional detail line and changes the
	 * button or text geometry for each type.
	 */
	private boolean mIsNeedAdditionalDetail = false;
	/**
	 * When true, attachToParent hides the close button.
	 */
	private boolean mIsFirstStart = false;
	
	public PopupOnlyButtonView(Context context) {
		super(context);
		mContext = context;
	}
	public PopupOnlyButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public PopupOnlyButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	public PopupOnlyButtonView(Context context, boolean isNeedAdditionalDetail) {
		super(context);
		mContext = context;
		mIsNeedAdditionalDetail = isNeedAdditionalDetail;
	}
	public PopupOnlyButtonView(Context context, boolean isNeedAdditionalDetail, boolean isFirstStart) {
		super(context);
		mContext = context;
		mIsNeedAdditionalDetail = isNeedAdditionalDetail;
		mIsFirstStart = isFirstStart;
	}
	
	/**
	 * Only the types with buttons alone are stored. Any other value is logged and the previous
	 * type, POPUP_TYPE_OK_ by default, stays. Call this before attachToParent.
	 */
	public void setType(int _type){
		if(_type != POPUP_TYPE_OK_ && _type != POPUP_TYPE_OK_CANCEL_SHORT && _type != POPUP_TYPE_OK_CANCEL_LONG)
			DLog.e("error", "this class only for 0 _or_ 1 _or_ 2");
		else 
			mPopupType = _type;
	}
	public void setCallBack(MyPopupCallBack _callback){
		mCallBack = _callback;
	}
	public void setText(String OK, String Cancel, String Title, String Detail){
		mOK = OK;
		mTitle = Title;
		mDetail = Detail;
		mCancel = Cancel;
	}
	/**
	 * The four-argument overload leaves mAddDetail unchanged, and the additional detail text is
	 * applied only for POPUP_TYPE_OK_ with the additional-detail flag set.
	 */
	public void setText(String OK, String Cancel, String Title, String Detail, String strAdditionalDetail){
		mOK = OK;
		mTitle = Title;
		mDetail = Detail;
		mCancel = Cancel;
		mAddDetail = strAdditionalDetail;
	}
	public void attachToParent(RelativeLayout rltParent){
		// Inflates into this view, so every later findViewById on this finds the popup's children.
		LayoutInflater.from(mContext).inflate(R.layout.layout_popup_only_button, this);
		
		mCorrect = new CorrectSizeUtil((Activity)mContext);
		mRltParent = rltParent;
		
		mRltOk = (RelativeLayout)this.findViewById(R.id.rlt_1_button);
		mLnlOkCancel = (LinearLayout)this.findViewById(R.id.lnl_2_button);
		mRltOkCancelLong = (RelativeLayout)this.findViewById(R.id.rlt_2_button_long);
		mTxtTitle = (TextView)this.findViewById(R.id.txt_popup_title);
		TextPaint paintTitle = mTxtTitle.getPaint();
		paintTitle.setFakeBoldText(true);
		mTxtDetail = (TextView)this.findViewById(R.id.txt_popup_detail);
		mTxtDetailAdditional = (TextView)this.findViewById(R.id.txt_popup_additional_detail);
		mBtnClose = (Button) this.findViewById(R.id.btn_popup_close);
		
		// Only the container for the stored type is made visible, and mBtnOK and mBtnCancel are
		// bound to buttons by id for that type; POPUP_TYPE_OK_ takes its cancel button from the
		// short-row id.
		if(mPopupType == POPUP_TYPE_OK_){
			mRltOk.setVisibility(View.VISIBLE);
			mLnlOkCancel.setVisibility(View.GONE);
			mRltOkCancelLong.setVisibility(View.GONE);
			mBtnOK = (Button)this.findViewById(R.id.btn_popup_ok_only);
			mBtnCancel = (Button)this.findViewById(R.id.btn_popup_cancel);
		}else if(mPopupType == POPUP_TYPE_OK_CANCEL_SHORT){
			mRltOk.setVisibility(View.GONE);
			mLnlOkCancel.setVisibility(View.VISIBLE);
			mRltOkCancelLong.setVisibility(View.GONE);
			mBtnOK = (Button)this.findViewById(R.id.btn_popup_ok);
			mBtnCancel = (Button)this.findViewById(R.id.btn_popup_cancel);
		}else if(mPopupType == POPUP_TYPE_OK_CANCEL_LONG){
			mRltOk.setVisibility(View.GONE);
			mLnlOkCancel.setVisibility(View.GONE);
			mRltOkCancelLong.setVisibility(View.VISIBLE);
			mBtnOK = (Button)this.findViewById(R.id.btn_popup_ok_long);
			mBtnCancel = (Button)this.findViewById(R.id.btn_popup_cancel_long);
		}
		
		if(mIsNeedAdditionalDetail){
			mTxtDetailAdditional.setVisibility(View.VISIBLE);
			TextPaint paintAdditional = mTxtDetailAdditional.getPaint();
			paintAdditional.setFakeBoldText(true);
			if(mPopupType == POPUP_TYPE_OK_CANCEL_LONG){
				// Fixed 200 by 70 sizes, and Cancel gets a 138 left margin so the long pair sits
				// apart.
				LinearLayout.LayoutParams paramBtnOK = new LinearLayout.LayoutParams(200, 70);
				mBtnOK.setLayoutParams(paramBtnOK);
				LinearLayout.LayoutParams paramBtnCancel = new LinearLayout.LayoutParams(200, 70);
				paramBtnCancel.setMargins(138, 0, 0, 0);
				mBtnCancel.setLayoutParams(paramBtnCancel);
			}else if(mPopupType == POPUP_TYPE_OK_CANCEL_SHORT){
				// The short row gets 104 before OK and 136 before Cancel.
				LinearLayout.LayoutParams paramBtnOK = new LinearLayout.LayoutParams(200, 70);
				paramBtnOK.setMargins(104, 0, 0, 0);
				LinearLayout.LayoutParams paramBtnCancel = new LinearLayout.LayoutParams(200, 70);
				paramBtnCancel.setMargins(136, 0, 0, 0);

				mBtnOK.setLayoutParams(paramBtnOK);
				mBtnCancel.setLayoutParams(paramBtnCancel);
			}else if(mPopupType == POPUP_TYPE_OK_){
				mTxtDetailAdditional.setText(mAddDetail);
				// The title and detail get text size 37, and the same value goes into their tags
				// for the tag-based size correction later in this method.
				mTxtTitle.setTextSize(37);
				mTxtTitle.setTag("37");
				mTxtDetail.setTag("37");
				mTxtDetail.setTextSize(37);
				
				LinearLayout lnPopupLayout = (LinearLayout)findViewById(R.id.ln_popup_layout);
				
				LinearLayout lnDetailLayout = (LinearLayout)findViewById(R.id.ln_detail_layout);
				
				// The negative top padding of -20 pulls the detail block up, and the right padding
				// is taken from this popup view, not from the detail layout.
				lnDetailLayout.setPadding(0, -20, getPaddingRight(), 0);
				
				LinearLayout lnBtnOkLayout = (LinearLayout)findViewById(R.id.ln_btn_ok_layout);
				LinearLayout.LayoutParams lpBtnOkLayout = (LinearLayout.LayoutParams)lnBtnOkLayout.getLayoutParams();
				// The existing params are changed in place without setLayoutParams; this takes
				// effect because the view is laid out only after it is added below.
				lpBtnOkLayout.setMargins(0, 25, 0, 25);
				
				// One params object, with a top margin of 25, is shared by both the detail and the
				// additional detail text.
				LinearLayout.LayoutParams paramTxtAddDetail = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				paramTxtAddDetail.setMargins(0, 25, 0, 0);
				
				mTxtDetail.setLayoutParams(paramTxtAddDetail);
				mTxtDetailAdditional.setLayoutParams(paramTxtAddDetail);
			}
		}
		// Texts are applied after all type-specific layout changes.
		mBtnOK.setText(mOK);
		mBtnCancel.setText(mCancel);
		mTxtTitle.setText(mTitle);
		mTxtDetail.setText(mDetail);
		
		TextPaint paint_btn_yes = mBtnOK.getPaint();
		paint_btn_yes.setFakeBoldText(true);
		TextPaint paint_btn_no = mBtnCancel.getPaint();
		paint_btn_no.setFakeBoldText(true);
		TextPaint paint_title = mTxtTitle.getPaint();
		paint_title.setFakeBoldText(true);
		TextPaint paint_detail = mTxtDetail.getPaint();
		paint_detail.setFakeBoldText(true);
		
		// The popup is removed before ok is called, so the callback runs with the popup already
		// gone.
		mBtnOK.setOnClickListener(new OnClickListener() {
			@Override
			public synchronized void onClick(View v) {
				Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, mContext);
				detachToParent();
				mCallBack.ok();
			}
		});
		
		mBtnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public synchronized void onClick(View v) {
				Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, mContext);
				detachToParent();
				mCallBack.cancel();
			}
		});
		
		// The view is added before size correction so that correctSize works on views that are
		// attached.
		rltParent.addView(this);
		/** Correct Popup Size With Tag  Size*/
		LinearLayout lnPopup = (LinearLayout)findViewById(R.id.ln_popup_layout);
		// The padding is saved because the size correction below may change it.
		int originalPadding[] = new int[4];
		originalPadding[0] = lnPopup.getPaddingLeft();
		originalPadding[1] = lnPopup.getPaddingTop();
		originalPadding[2] = lnPopup.getPaddingRight();
		originalPadding[3] = lnPopup.getPaddingBottom();
		mCorrect.correctSize(this.findViewById(R.id.rlt_popup_root));
		
		/** Restore the popup padding from before the size correction */
		lnPopup.setPadding(originalPadding[0], originalPadding[1], originalPadding[2], originalPadding[3]);
		
		RelativeLayout.LayoutParams closeLP = (RelativeLayout.LayoutParams) findViewById(R.id.btn_popup_close).getLayoutParams();
		// The close button is pushed out by half of the original top padding on both the top and
		// the right; for example, a top padding of 40 gives margins of -20.
		closeLP.topMargin = -(originalPadding[1]/2);
		closeLP.rightMargin = -(originalPadding[1]/2);
		
		// Clicking the popup background re-enables clicks and closes the popup
		this.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ClickUtil.getInstance((Activity)mContext).enableClick();
				detachToParent();
			}
		});
		
		// With the close button hidden, the buttons and the background click remain as ways to
		// close the popup.
		if(mIsFirstStart){
			mBtnClose.setVisibility(View.GONE);
		}
		mBtnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, mContext);
				detachToParent();		
			}
		});
	}
	
	/**
	 * Removes the popup only; no sound is played and no callback is called.
	 */
	public void detachToParent(){
		mRltParent.removeView(this);
	}
}
