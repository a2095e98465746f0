package com.Renvano.SimulationApp.Utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Every layout is drawn in pixels for one landscape design screen of 1334 x 750. This scales
 * sizes, margins, paddings and text sizes by the screen rate, the device pixels per design pixel,
 * chosen so that the whole design screen fits the device. correctWithParentPadding also centres
 * the design screen with padding on the root, so the unused band is split between both sides.
 * The rate comes from the display, so it is known as soon as an instance is created, before any
 * layout exists.
 */
public class CorrectSizeUtil {

	private static final int SCREEN_WIDTH_ORIGINAL = 1334;
	private static final int SCREEN_HEIGHT_ORIGINAL = 750;

	/** Height of the design screen. getValueAfterResize of it is the resized screen height. */
	public int screenHeightOriginal = SCREEN_HEIGHT_ORIGINAL;

	/** Padding above the resized screen, set on the root by correctWithParentPadding. */
	public static int topPadding = 0;
	private static int sLeftPadding = 0;

	private static float sScreenRate = 1.0f;

	private static CorrectSizeUtil sInstance = null;

	/**
	 * Views already resized, so a view that is corrected again does not grow.
	 */
	private static Set<View> sCorrectedViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

	/**
	 * Reads the screen size and becomes the instance getInstance returns.
	 */
	public CorrectSizeUtil(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float rateWidth = metrics.widthPixels * 1.0f / SCREEN_WIDTH_ORIGINAL;
		float rateHeight = metrics.heightPixels * 1.0f / SCREEN_HEIGHT_ORIGINAL;
		sScreenRate = Math.min(rateWidth, rateHeight);

		sLeftPadding = (metrics.widthPixels - getValueAfterResize(SCREEN_WIDTH_ORIGINAL)) / 2;
		topPadding = (metrics.heightPixels - getValueAfterResize(SCREEN_HEIGHT_ORIGINAL)) / 2;

		sInstance = this;
	}

	/**
	 * The instance created last. activity is used only when none has been created yet.
	 */
	public static CorrectSizeUtil getInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new CorrectSizeUtil(activity);
		}
		return sInstance;
	}

	public float getScreenRate() {
		return sScreenRate;
	}

	/**
	 * A design pixel value in device pixels, e.g. 98 at rate 1.5 gives 147.
	 */
	public static int getValueAfterResize(int value) {
		return Math.round(value * sScreenRate);
	}

	/**
	 * Resizes the tree, then pads the root so the resized design screen sits in the middle of the
	 * device screen.
	 */
	public void correctWithParentPadding(View root) {
		correctSize(root);
		root.setPadding(sLeftPadding, topPadding, sLeftPadding, topPadding);
	}

	/**
	 * Resizes the view and every view under it, each only once: fixed widths and heights, margins,
	 * paddings and text sizes. A TextView whose tag is a number takes that number as its design
	 * text size; any other TextView has its current size resized.
	 */
	public void correctSize(View view) {
		if (!sCorrectedViews.contains(view)) {
			sCorrectedViews.add(view);

			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp != null) {
				if (lp.width > 0) {
					lp.width = getValueAfterResize(lp.width);
				}
				if (lp.height > 0) {
					lp.height = getValueAfterResize(lp.height);
				}
				if (lp instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
					mlp.setMargins(getValueAfterResize(mlp.leftMargin), getValueAfterResize(mlp.topMargin),
							getValueAfterResize(mlp.rightMargin), getValueAfterResize(mlp.bottomMargin));
				}
				view.setLayoutParams(lp);
			}

			view.setPadding(getValueAfterResize(view.getPaddingLeft()), getValueAfterResize(view.getPaddingTop()),
					getValueAfterResize(view.getPaddingRight()), getValueAfterResize(view.getPaddingBottom()));

			if (view instanceof TextView) {
				correctTextSize((TextView) view);
			}
		}

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				correctSize(group.getChildAt(i));
			}
		}
	}

	private void correctTextSize(TextView textView) {
		float size = textView.getTextSize();
		if (textView.getTag() instanceof String) {
			try {
				size = Float.parseFloat((String) textView.getTag());
			} catch (NumberFormatException e) {
				// not a size tag
			}
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * sScreenRate);
	}
}
