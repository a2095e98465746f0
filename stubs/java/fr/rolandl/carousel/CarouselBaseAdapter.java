/*
 * Stand-in for the fr.rolandl.carousel library, which no registry serves: CarouselBaseAdapter, the
 * base view of Carousel that holds the adapter, the selected position and the selection listener.
 * Its callers: CharacterActivity imports it and its OnItemSelectedListener, and
 * implements both listener methods.
 */
package fr.rolandl.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Keeps one selected position of an adapter and reports each selection to the listener.
 */
public abstract class CarouselBaseAdapter<T extends Adapter> extends ViewGroup {

	/**
	 * Told about each selection. CharacterActivity re-enables its Previous and Next buttons and reads
	 * the selected item in onItemSelected.
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(CarouselBaseAdapter<?> parent, View view, int position, long id);

		void onNothingSelected(CarouselBaseAdapter<?> parent);
	}

	static final int INVALID_POSITION = -1;

	T mAdapter = null;
	int mSelectedPosition = INVALID_POSITION;
	private OnItemSelectedListener mOnItemSelectedListener = null;

	public CarouselBaseAdapter(Context context) {
		super(context);
	}

	public CarouselBaseAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CarouselBaseAdapter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public T getAdapter() {
		return mAdapter;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	/**
	 * The selected position, 0 to count-1, or -1 when the adapter is empty or not set.
	 */
	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	/**
	 * The view shown for a position.
	 */
	abstract View getItemView(int position);

	/**
	 * Tells the listener about the current selection, right away and on the calling thread.
	 */
	void fireSelected() {
		if (mOnItemSelectedListener == null) {
			return;
		}
		if (mAdapter != null && mSelectedPosition != INVALID_POSITION) {
			mOnItemSelectedListener.onItemSelected(this, getItemView(mSelectedPosition),
					mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
		} else {
			mOnItemSelectedListener.onNothingSelected(this);
		}
	}
}
