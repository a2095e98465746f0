/*
 * Overlay popup with two labelled text fields and a single OK button, drawn from
 * layout_popup_2_edittext. setType, setText, setTextDataForEdittext and setCallBack only store
 * values; attachToParent inflates the layout, fills the labels and fields, wires the clicks and
 * adds the popup to the given parent. OK removes the popup and passes both field values to the
 * callback. A tap outside the clickable children re-enables clicks through ClickUtil and removes
 * the popup without calling the callback. The context must be an Activity.
 */
package com.Renvano.SimulationApp.Views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.MyPopupCallBack;
import com.ixbevia.flower.R;

@SuppressWarnings("deprecation")
public class Popup2EdittextView extends RelativeLayout
{
	private Context mContext = null;
	private CorrectSizeUtil mCorrect = null;
	/**
	 * Starts as the two-field type, and setType can only set it to that same value.
	 */
	private int mPopupType = POPUP_TYPE_2_TEXT_FIELD;
	private RelativeLayout mRltOk = null;
	private TextView mTxtTitle = null;
	private TextView mTxtDetail = null;
	private TextView mTxtEdittext1Title = null;
	private TextView mTxtEdittext2Title = null;
	private EditText mEdt1 = null;
	private EditText mEdt2 = null;
	private Button mBtnOK = null;
	private String mOK = "";
	private String mTitle = "";
	private String mDetail = "";
	private String mEdittext1Title = "";
	private String mEdittext2Title = "";
	private String mEdittext1Text = "";
	private String mEdittext2Text = "";
	private MyPopupCallBack mCallBack = null;
	private RelativeLayout mRltParent = null;
	
	/**
	 * Only POPUP_TYPE_2_TEXT_FIELD is accepted by setType; the other values are named here but
	 * rejected.
	 */
	public static final int POPUP_TYPE_OK_ 						= 0;
	public static final int POPUP_TYPE_OK_CANCEL_SHORT 			= 1;
	public static final int POPUP_TYPE_OK_CANCEL_LONG 			= 2;
	public static final int POPUP_TYPE_2_TEXT_FIELD 			= 3;
	public static final int POPUP_TYPE_1_TEXT_1_DESCRIPTION 	= 4;
	
	public Popup2EdittextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public Popup2EdittextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;
	}

	public Popup2EdittextView(Context context) 
	{
		super(context);
		mContext = context;
	}
	
	public void setType(int type)
	{
		// Every listed value falls through to default, which only logs; the field changes only for
		// POPUP_TYPE_2_TEXT_FIELD.
		switch(type)
		{
			case POPUP_TYPE_OK_:
			case POPUP_TYPE_OK_CANCEL_SHORT:
			case POPUP_TYPE_OK_CANCEL_LONG:
			case POPUP_TYPE_1_TEXT_1_DESCRIPTION:
			default:
				DLog.e("error", "this class only for 3");
			break;
				
			case POPUP_TYPE_2_TEXT_FIELD:
				mPopupType = type;
			break;
		}
	}

	public void setCallBack(MyPopupCallBack callback)
	{
		mCallBack = callback;
	}

	public void setText(String ok, String title, String detail, String titleEdittext1, String titleEdittext2)
	{
		mOK = ok;
		mTitle = title;
		mDetail = detail;
		mEdittext1Title = titleEdittext1;
		mEdittext2Title = titleEdittext2;
	}
	
	/**
	 * Initial contents of the two fields, applied in attachToParent.
	 */
	public void setTextDataForEdittext(String text1, String text2)
	{
		mEdittext1Text = text1;
		mEdittext2Text = text2;
	}

	public void attachToParent(RelativeLayout rltParent)
	{
		LayoutInflater.from(mContext).inflate(R.layout.layout_popup_2_edittext, this);
		mCorrect = new CorrectSizeUtil((Activity)mContext);
		mRltParent = rltParent;
		
		mRltOk = 			(RelativeLayout)findViewById(R.id.rlt_1_button);
		mTxtTitle = 		(TextView) 		findViewById(R.id.txt_popup_title);
		mTxtTitle.getPaint().setFakeBoldText(true);
		mTxtDetail = 		(TextView) 		findViewById(R.id.txt_popup_detail);
		mTxtDetail.getPaint().setFakeBoldText(true);
		
		mEdt1 = 			(EditText) 		findViewById(R.id.edt_edt1);
		mEdt2 = 			(EditText) 		findViewById(R.id.edt_edt2);
		
		mEdt1.setText(mEdittext1Text);
		mEdt2.setText(mEdittext2Text);
		
		mTxtEdittext1Title = (TextView) 	findViewById(R.id.txt_edt1_title);
		mTxtEdittext2Title = (TextView) 	findViewById(R.id.txt_edt2_title);
		mTxtEdittext1Title.getPaint().setFakeBoldText(true);
		mTxtEdittext2Title.getPaint().setFakeBoldText(true);
		
		mTxtEdittext1Title.setNextFocusDownId(R.id.txt_edt2_title);
		
		// mPopupType always equals POPUP_TYPE_2_TEXT_FIELD, so this branch always runs; the OK
		// button is looked up only here, and the lines after it rely on that.
		if(mPopupType == POPUP_TYPE_2_TEXT_FIELD)
		{
			mRltOk.setVisibility(View.VISIBLE);
			mBtnOK = (Button)findViewById(R.id.btn_popup_ok);
			mBtnOK.getPaint().setFakeBoldText(true);
		}
		
		mBtnOK.setText(mOK);
		mTxtTitle.setText(mTitle);
		mTxtDetail.setText(mDetail);
		mTxtEdittext1Title.setText(mEdittext1Title);
		mTxtEdittext2Title.setText(mEdittext2Title);
		
		mBtnOK.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public synchronized void onClick(View view) 
			{
				detachToParent();
				// Always a two-element array, first field first.
				mCallBack.ok(new String[]{mEdt1.getText().toString(), mEdt2.getText().toString()});
			}
		});
		
		rltParent.addView(this);
		
		// Saves the inner layout's padding before correctSize and restores it afterwards, so only
		// the other sizes are rescaled.
		LinearLayout lnPopup = (LinearLayout)findViewById(R.id.ln_popup_layout);
		int[] originalPadding = 	{lnPopup.getPaddingLeft(), lnPopup.getPaddingTop(), lnPopup.getPaddingRight(), lnPopup.getPaddingBottom()};
		mCorrect.correctSize(findViewById(R.id.rlt_popup_root));
		lnPopup.setPadding(originalPadding[0], originalPadding[1], originalPadding[2], originalPadding[3]);
		
		// Taps that no clickable child handles land here and dismiss the popup without any
		// callback.
		this.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				ClickUtil.getInstance((Activity)mContext).enableClick();
				detachToParent();
			}
		});
	}
	
	/**
	 * Needs attachToParent to have run first, because the parent is stored there.
	 */
	public void detachToParent()
	{
		mRltParent.removeView(this);
	}
}
