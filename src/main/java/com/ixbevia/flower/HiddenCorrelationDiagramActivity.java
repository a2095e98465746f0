/*
 * Shows the hidden correlation diagram in a scroll view, with a back button and a button that
 * opens CorrelationDiagramActivity, and makes no server call. onCreate scales the padding and
 * layout and wires both buttons; onWindowFocusChanged centres the image once, by the same rule as
 * the other diagram screen.
 */
package com.ixbevia.flower;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.Renvano.SimulationApp.BaseNoAPIActivity;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;

public class HiddenCorrelationDiagramActivity extends BaseNoAPIActivity {

	public static int ITEM_PADDING = -139;
	private CorrectSizeUtil mCorrectSize = null;
	Button mBtnBack = null;
	Button mBtnHidden = null;
	ImageView mImgHiddenDiagramBackground = null;
	ScrollView mScrollHiddenDiagram = null;
	private boolean mFirstStart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCorrectSize = new CorrectSizeUtil(this);
		// The same scaling of the design padding as in CorrelationDiagramActivity.
		ITEM_PADDING = (int) (mCorrectSize.getScreenRate() * -139);
		setContentView(R.layout.activity_hidden_correlation_diagram);
		mCorrectSize.correctWithParentPadding(findViewById(R.id.rlt_root));

		mBtnBack = (Button) findViewById(R.id.btn_back_correlation);
		mBtnHidden = (Button) findViewById(R.id.btn_hidden_correlation);
		mImgHiddenDiagramBackground = (ImageView) findViewById(R.id.img_hidden_diagram_background);
		mScrollHiddenDiagram = (ScrollView) findViewById(R.id.scr_hidden_background);

		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();

			}
		});
		// Starts CorrelationDiagramActivity with a plain intent rather than calling onBackPressed
		// as the back button does.
		mBtnHidden.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(HiddenCorrelationDiagramActivity.this, CorrelationDiagramActivity.class);
				startActivity(i);
			}
		});

	}

	/**
	 * Left empty because this screen sends no server request.
	 */
	@Override
	public void retry() {
	}

	@Override
	public void setPoint(String point) {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the first focus, after layout has given the image its height; the scroll
		// offset is the image height minus the resized screen height, halved.
		if (mFirstStart) {
			mFirstStart = false;
			mScrollHiddenDiagram.scrollTo(
					0,
					(mImgHiddenDiagramBackground.getHeight() - CorrectSizeUtil
							.getValueAfterResize(mCorrectSize.screenHeightOriginal)) / 2);
		}

	}

}
