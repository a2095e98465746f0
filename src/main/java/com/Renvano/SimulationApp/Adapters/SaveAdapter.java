/*
 * Lists saved games for HistoryActivity, cycling through the save list eight times. Each row shows
 * the episode name, the owning character, a save thumbnail and an overlay over rows without a
 * usable save. Thumbnails are decoded from the file named by image_save_data plus "_2" and kept in
 * a per-adapter map, so each file is read once. Taps on the row, thumbnail or overlay go to
 * HistoryActivity: clickEpisode with the save index for the prolog, clickCharacter with the raw
 * row position otherwise. The overlay first checks in the database that the character has
 * episodes.
 */
package com.Renvano.SimulationApp.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renvano.SimulationApp.HistoryActivity;
import com.Renvano.SimulationApp.Object.CharacterObject;
import com.Renvano.SimulationApp.Object.SaveObject;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DBUtils;
import com.Renvano.SimulationApp.Utils.Utils;
import com.ixbevia.flower.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SaveAdapter extends BaseAdapter {

	private Activity mActivity = null;
	private ArrayList<SaveObject> mList = null;
	ArrayList<CharacterObject> mListCharacter = null;
	private LayoutInflater mInflater = null;
	private CorrectSizeUtil mCorrect = null;
	/**
	 * Keyed by image_save_data, with entries kept for the adapter's lifetime. A failed decode
	 * stores null under its key, so that file is not tried again and the thumbnail stays empty.
	 */
	private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public SaveAdapter(Activity activity, ArrayList<SaveObject> list, ArrayList<CharacterObject> listCharacter) {
		mActivity = activity;
		mList = list;
		mListCharacter = listCharacter;
		mInflater = LayoutInflater.from(activity);
		mCorrect = new CorrectSizeUtil(activity);
	}

	@Override
	public int getCount() {
		// Each save appears eight times: with 3 saves the list has 24 rows, and row 7 shows save 1
		// (7 % 3). An empty list gives 0 rows, so the modulo in getView is never reached.
		return mList.size() * 8;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			v = mInflater.inflate(R.layout.layout_save_item, null);
			mCorrect.correctSize(v);
		}

		SaveObject currentItem = mList.get(position % mList.size());

		TextView txtName = (TextView) v.findViewById(R.id.txt_episode_name);
		TextView txtContent = (TextView) v.findViewById(R.id.txt_content);
		txtContent.setText(mActivity.getResources().getString(R.string.history_txt_story_of) + " " + currentItem.character_name);

		View disableView = v.findViewById(R.id.view_disable);

		if (currentItem.episode_name != null && !currentItem.episode_name.equals("")) {
			txtName.setText(currentItem.episode_name);
		} else {
			txtName.setText("");
		}

		// Created on every bind and captured by the overlay listener, which queries it only when
		// tapped.
		final DBUtils mDBUtils = new DBUtils(mActivity);
		// The disable overlay is hidden only when a usable save exists
		disableView.setVisibility((!currentItem.isNotSaveDate && currentItem.isSaveExist) ? View.GONE : View.VISIBLE);

		disableView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The character is looked up by its id as a string, and the tap is ignored unless
				// the character has at least one episode.
				CharacterObject mThisCharacter = mDBUtils.selectCharacter(mList.get(position % mList.size()).character_id + "");
				if (mThisCharacter.number_episode > 0) {
					String name = mList.get(position % mList.size()).character_name.trim();

					// The prolog is character id 0 with the prolog name and opens by save index.
					// Others receive the raw row position, which clickCharacter maps back to the
					// character of that row.
					if (mList.get(position % mList.size()).character_id == 0 && name.equals(mActivity.getString(R.string.character_txt_prolog))) {
						((HistoryActivity) mActivity).clickEpisode(position % mList.size());
					} else {
						((HistoryActivity) mActivity).clickCharacter(position);
					}
				}
			}
		});

		ImageView imgEpisodeAvatar = (ImageView) v.findViewById(R.id.img_episode_avatar);

		// Decoding happens only on the first sighting of a key; later binds, including the seven
		// repeats of the same save, reuse the stored bitmap.
		if (!cache.containsKey(currentItem.image_save_data)) {
			Bitmap bm = BitmapFactory.decodeFile(Utils.getImagePath(mActivity, currentItem.image_save_data+"_2"));
			cache.put(currentItem.image_save_data, bm);
		}

		imgEpisodeAvatar.setImageBitmap(cache.get(currentItem.image_save_data));

		
		ImageView imgNew = (ImageView) v.findViewById(R.id.img_episode_new);
		// The "new" marker is hidden on every row.
		imgNew.setVisibility(View.GONE);
		// The thumbnail uses the same prolog or character routing as the row, without the episode
		// check the overlay makes.
		imgEpisodeAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = mList.get(position % mList.size()).character_name.trim();

				if (mList.get(position % mList.size()).character_id == 0 && name.equals(mActivity.getString(R.string.character_txt_prolog))) {
					((HistoryActivity) mActivity).clickEpisode(position % mList.size());
				} else {
					((HistoryActivity) mActivity).clickCharacter(position);
				}
			}
		});
		// The whole row uses the same routing and passes the raw position to clickCharacter, so a
		// row in a later repeat (say row 7 of 24) is mapped back by the activity.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = mList.get(position % mList.size()).character_name.trim();

				if (mList.get(position % mList.size()).character_id == 0 && name.equals(mActivity.getString(R.string.character_txt_prolog))) {
					((HistoryActivity) mActivity).clickEpisode(position % mList.size());
				} else {
					((HistoryActivity) mActivity).clickCharacter(position);
				}
			}
		});
		return v;
	}

}
