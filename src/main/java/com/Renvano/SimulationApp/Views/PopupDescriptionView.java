/*
 * Overlay popup with one description field and OK and Cancel buttons, drawn from
 * layout_popup_description. setText and setCallBack only store values; attachToParent inflates the
 * layout, applies the text, wires the clicks and adds the popup to the given parent. OK removes
 * the popup and passes the field text to the callback; Cancel removes it and calls the callback's
 * cancel with no text. A tap outside the clickable children re-enables clicks through ClickUtil
 * and removes the popup without calling the callback. The context must be an Activity.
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
import com.Renvano.SimulationApp.Utils.MyPopupCallBack;
import com.ixbevia.flower.R;

@SuppressWarnings("deprecation")
public class PopupDescriptionView extends RelativeLayout
{
	private Context mContext = null;
	private CorrectSizeUtil mCorrect = null;
	private TextView mTxtTitle = null;
	private TextView mTxtDetail = null;
	private TextView mTxtDescription = null;
	private EditText mEdtDescription = null;
	private Button mBtnOK = null;
	private Button mBtnCancel = null;
	private String mOK = "";
	private String mCancel = "";
	private String mTitle = "";
	private String mDetail = "";
	private String mDescription = "";
	private MyPopupCallBack mCallBack = null;
	private RelativeLayout mRltParent = null;
	
	public static final int POPUP_TYPE_1_TEXT_1_DESCRIPTION = 4;
	
	public PopupDescriptionView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public PopupDescriptionView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;
	}

	public PopupDescriptionView(Context context) 
	{
		super(context);
		mContext = context;
	}

	public void setCallBack(MyPopupCallBack callback)
	{
		mCallBack = callback;
	}

	/**
	 * Values are applied only in attachToParent, so calls made after attaching change nothing on
	 * screen.
	 */
	public void setText(String ok, String cancle, String title, String detail, String description)
	{
		mOK = ok;
		mCancel = cancle;
		mTitle = title;
		mDetail = detail;
		mDescription = description;
	}

	/**
	 * Must run before detachToParent, which removes the popup from the parent stored here.
	 */
	public void attachToParent(RelativeLayout rltParent)
	{
		LayoutInflater.from(mContext).inflate(R.layout.layout_popup_description, this);
		mCorrect = new CorrectSizeUtil((Activity)mContext);
		mRltParent = rltParent;
		
		mBtnOK = 		(Button) 	findViewById(R.id.btn_popup_ok);
		mBtnCancel = 	(Button) 	findViewById(R.id.btn_popup_cancel);
		mTxtTitle = 	(TextView) 	findViewById(R.id.txt_popup_title);
		mTxtTitle.getPaint().setFakeBoldText(true);
		mTxtDetail = 	(TextView) 	findViewById(R.id.txt_popup_detail);
		mTxtDescription = (TextView) findViewById(R.id.txt_popup_description);
		mEdtDescription = (EditText) findViewById(R.id.edt_description);
		
		mBtnOK.setText(mOK);
		mBtnCancel.setText(mCancel);
		mTxtTitle.setText(mTitle);
		mTxtDetail.setText(mDetail);
		mTxtDescription.setText(mDescription);
		
		// set bold font
		mBtnOK.getPaint().setFakeBoldText(true);
		mBtnCancel.getPaint().setFakeBoldText(true);
		mTxtTitle.getPaint().setFakeBoldText(true);
		mTxtDetail.getPaint().setFakeBoldText(true);
		
		mBtnOK.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public synchronized void onClick(View view) 
			{
				// The popup is removed before the callback runs; setCallBack must have been called
				// before any button is clicked.
				detachToParent();
				// Sends a two-element array whose second entry is empty, the same shape that the
				// two-field popup passes to this callback type.
				mCallBack.ok(new String[]{mEdtDescription.getText().toString(), ""});
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public synchronized void onClick(View view) 
			{
				detachToParent();
				// Unlike OK, cancel receives no text, so anything typed is discarded.
				mCallBack.cancel();
			}
		});
		
		rltParent.addView(this);
		
		// Saves the inner layout's padding before correctSize and restores it afterwards, so only
		// the other sizes are rescaled.
		LinearLayout lnPopup = (LinearLayout)findViewById(R.id.ln_popup_layout);
		int[] originalPadding = 	{lnPopup.getPaddingLeft(), lnPopup.getPaddingTop(), lnPopup.getPaddingRight(), lnPopup.getPaddingBottom()};
		mCorrect.correctSize(findViewById(R.id.rlt_popup_root));
		lnPopup.setPadding(originalPadding[0], originalPadding[1], originalPadding[2], originalPadding[3]);
		
		// Taps that no clickable child handles land here and dismiss the popup without calling the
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
	
	public void detachToParent()
	{
		mRltParent.removeView(this);
	}
}
