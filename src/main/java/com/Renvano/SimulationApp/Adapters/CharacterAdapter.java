/*
 * Supplies character entries to a carousel. The adapter hands the carousel a new CharacterItem for
 * each slot; the carousel then calls extractView once with the inflated layout and update each
 * time a CharacterObject is bound. The item's content description records which image key is
 * currently shown, so rebinding the same character skips reloading the picture.
 */
package com.Renvano.SimulationApp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.Renvano.SimulationApp.CharacterActivity;
import com.Renvano.SimulationApp.Object.CharacterObject;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.Utils;
import com.ixbevia.flower.R;

import fr.rolandl.carousel.CarouselAdapter;
import fr.rolandl.carousel.CarouselItem;

import java.util.List;

public class CharacterAdapter extends
		CarouselAdapter<CharacterObject> {
	public CharacterAdapter(Context context,
			List<CharacterObject> photos) {
		super(context, photos);
	}

	@Override
	public CarouselItem<CharacterObject> getCarouselItem(Context context) {
		return new CharacterItem(context);
	}

	public static final class CharacterItem extends CarouselItem<CharacterObject> {

		// ==========================================================
		// Fields
		// ==========================================================

		private Context context;
		private ImageView image;
		
		public CharacterObject mCharacter = null;

		// ==========================================================
		// Constructors
		// ==========================================================

		public CharacterItem(Context context) {
			super(context, R.layout.layout_character_item);
			this.context = context;
		}

		// ==========================================================
		// Methods from SuperClass/Interfaces
		// ==========================================================

		@Override
		public void extractView(View view) {
			// The context is cast to Activity, so items must be created with an Activity context;
			// extractView must run before update, which uses the image view it stores.
			CorrectSizeUtil.getInstance((Activity)context).correctSize(view.findViewById(R.id.rlt_root));
			image = (ImageView) view.findViewById(R.id.img_character);
		}

		@Override
		public void update(CharacterObject photo) {
			mCharacter = photo;
			// Inside CharacterActivity the base avatar is always used; elsewhere the saved avatar
			// wins unless it is null or empty, so a character with a saved avatar shows that one
			// on other screens but its base avatar here.
			if (context instanceof CharacterActivity || photo.image_save_avatar == null || photo.image_save_avatar.equals("")) {
				// Comparing against the content description avoids decoding the same file again
				// when a recycled item receives the same avatar; image_avatar must be non-null on
				// this path.
				if (!photo.image_avatar.equals(image.getContentDescription())) {
					image.setContentDescription(photo.image_avatar);
					image.setImageURI(Utils.getImageUri(context, photo.image_avatar));
				} else {
					DLog.e("SimulationApp", "Reuse");
				}
			} else {
				if (!photo.image_save_avatar.equals(image.getContentDescription())) {
					image.setContentDescription(photo.image_save_avatar);
					image.setImageURI(Utils.getImageUri(context, photo.image_save_avatar));
				} else {
					DLog.e("SimulationApp", "Reuse");
				}
			}
		}
	}
}
