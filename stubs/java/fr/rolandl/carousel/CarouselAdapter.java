/*
 * Stand-in for the fr.rolandl.carousel library, which no registry serves: CarouselAdapter, the
 * adapter a Carousel shows. Its callers: Adapters/CharacterAdapter (constructor,
 * getCarouselItem) and CharacterActivity (getCount, and getView(i, null, null), whose result it
 * unbinds in onDestroy, so it must be the item view the carousel shows).
 */
package fr.rolandl.carousel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a fixed list. Each position gets one CarouselItem, made by getCarouselItem the first
 * time the position is asked for and then kept, so getView returns the same view every time and
 * ignores convertView and parent.
 */
public abstract class CarouselAdapter<T> extends BaseAdapter {
	private Context mContext;
	private List<T> mItems;
	private ArrayList<CarouselItem<T>> mViews = new ArrayList<CarouselItem<T>>();

	public CarouselAdapter(Context context, List<T> items) {
		mContext = context;
		mItems = items;
	}

	/**
	 * Creates the view for one entry.
	 */
	public abstract CarouselItem<T> getCarouselItem(Context context);

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		while (mViews.size() <= position) {
			mViews.add(null);
		}
		CarouselItem<T> item = mViews.get(position);
		if (item == null) {
			item = getCarouselItem(mContext);
			item.update(mItems.get(position));
			mViews.set(position, item);
		}
		return item;
	}
}
