/*
 * Stand-in for the fr.rolandl.carousel library, which no registry serves: CarouselItem, the view
 * of one carousel entry. Its only subclass, Adapters/CharacterAdapter.CharacterItem,
 * calls the constructor and implements extractView and update.
 */
package fr.rolandl.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One entry of a Carousel. The constructor inflates the given layout into this view and then hands
 * this view to extractView, so a subclass can look up its child views there. Subclass fields are
 * not assigned yet at that moment, because the super constructor is still running.
 */
public abstract class CarouselItem<T> extends FrameLayout {

	public CarouselItem(Context context, int layoutId) {
		super(context);
		LayoutInflater.from(context).inflate(layoutId, this, true);
		extractView(this);
	}

	/**
	 * Called once from the constructor with this view, after the layout has been inflated into it.
	 */
	public abstract void extractView(View view);

	/**
	 * Shows the given data item. CarouselAdapter calls it when it creates the view for a position.
	 */
	public abstract void update(T item);
}
