/*
 * Stand-in for the fr.rolandl.carousel library, which no registry serves: Carousel, the view that
 * shows a CarouselAdapter's entries in a row with the selected one in the middle. Its callers:
 * CharacterActivity (crl_characters: setOriginalItem, setNoCheck, setAdapter,
 * setOnItemSelectedListener, getSelectedItemPosition, getSelectedItem, getAdapter, setSelection,
 * clearCache, recycleAllViews) and HistoryActivity (setOriginalItem, setAdapter, setSelection).
 */
package fr.rolandl.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows every entry of the adapter side by side, the selected one centred, wrapping around at the
 * ends. The selection moves only through setSelection, which accepts any position and selects it
 * modulo the number of entries (CharacterActivity passes count + position +/- 1, HistoryActivity a
 * list row), and every setSelection call reports the selection to the listener at once. setAdapter
 * selects entry 0 without reporting it. The entry views show what their CarouselItem.update set.
 */
public class Carousel extends CarouselBaseAdapter<CarouselAdapter<?>> {
	private int mOriginalItem = 0;

	public Carousel(Context context) {
		super(context);
	}

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Carousel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The number of real entries, used to wrap positions given to setSelection. Ignored while it is
	 * 0 or larger than the adapter.
	 */
	public void setOriginalItem(int originalItem) {
		mOriginalItem = originalItem;
	}

	/**
	 * CharacterActivity sets it, but nothing in the app shows what it changes, so it does nothing.
	 */
	public void setNoCheck(boolean noCheck) {
	}

	/**
	 * Adds one view per entry and selects entry 0, or nothing when the adapter is empty.
	 */
	public void setAdapter(CarouselAdapter<?> adapter) {
		recycleAllViews();
		mAdapter = adapter;
		mSelectedPosition = INVALID_POSITION;
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View item = adapter.getView(i, null, this);
				addViewInLayout(item, -1, generateDefaultLayoutParams(), true);
			}
			if (getCount() > 0) {
				mSelectedPosition = 0;
			}
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Selects position modulo the number of entries, then reports it to the listener.
	 */
	public void setSelection(int position) {
		int count = getCount();
		if (count == 0) {
			mSelectedPosition = INVALID_POSITION;
		} else {
			mSelectedPosition = ((position % count) + count) % count;
		}
		requestLayout();
		invalidate();
		fireSelected();
	}

	/**
	 * The view of the selected entry (the CarouselItem), or null when nothing is selected.
	 */
	public Object getSelectedItem() {
		if (mAdapter == null || mSelectedPosition == INVALID_POSITION) {
			return null;
		}
		return getItemView(mSelectedPosition);
	}

	/**
	 * CharacterActivity calls it before it unbinds the entries; this stand-in caches nothing.
	 */
	public void clearCache() {
	}

	/**
	 * Removes every entry view from the carousel.
	 */
	public void recycleAllViews() {
		removeAllViewsInLayout();
		invalidate();
	}

	@Override
	View getItemView(int position) {
		return mAdapter.getView(position, null, this);
	}

	private int getCount() {
		if (mAdapter == null) {
			return 0;
		}
		int count = mAdapter.getCount();
		if (mOriginalItem > 0 && mOriginalItem < count) {
			count = mOriginalItem;
		}
		return count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		if (count == 0 || mSelectedPosition == INVALID_POSITION) {
			return;
		}
		int centerX = (r - l) / 2;
		int height = b - t;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// Distance from the selected entry, taken the short way round, so entries wrap.
			int offset = (((i - mSelectedPosition) % count) + count) % count;
			if (offset > count / 2) {
				offset -= count;
			}
			int left = centerX - width / 2 + offset * width;
			int top = (height - childHeight) / 2;
			child.layout(left, top, left + width, top + childHeight);
		}
	}
}
