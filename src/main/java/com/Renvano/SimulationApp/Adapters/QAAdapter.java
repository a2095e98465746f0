/*
 * Lists question-and-answer pairs, each row showing a bold question above its answer. Rows are
 * inflated and scaled only when no recycled view is passed in, and both texts are rebound on every
 * call.
 */
package com.Renvano.SimulationApp.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Renvano.SimulationApp.Object.QAObject;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.ixbevia.flower.R;

import java.util.ArrayList;

public class QAAdapter extends BaseAdapter {

	private ArrayList<QAObject.ResponseObject.ResultObject.QAItem> mList = null;
	private LayoutInflater mInflater = null;
	private CorrectSizeUtil mCorrect = null;

	public QAAdapter(Activity activity, ArrayList<QAObject.ResponseObject.ResultObject.QAItem> list) {
		mList = list;
		mInflater = LayoutInflater.from(activity);
		mCorrect = new CorrectSizeUtil(activity);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int finalPostion, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			v = mInflater.inflate(R.layout.layout_qa_item, null);
			mCorrect.correctSize(v);
			
		}

		// Because the count equals the list size, the modulo leaves the position unchanged.
		QAObject.ResponseObject.ResultObject.QAItem currentItem = mList.get(finalPostion % mList.size());
		TextView txtQuestion = (TextView) v.findViewById(R.id.txt_qa_question);
		txtQuestion.setText(currentItem.question);
		// Fake bold is set on the text view's own paint, so the question is bold whatever font the
		// layout gives it, and recycled rows stay bold.
		txtQuestion.getPaint().setFakeBoldText(true);

		TextView txtAnswer = (TextView) v.findViewById(R.id.txt_qa_answer);
		txtAnswer.setText(currentItem.answer);

		// The listener's body is empty, so tapping a row runs no action here.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public synchronized void onClick(View v) {
			}
		});

		return v;
	}
}
