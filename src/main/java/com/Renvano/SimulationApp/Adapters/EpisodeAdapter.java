/*
 * Fills the episode list of CharacterDetailActivity from a list of BuyingEpisodeObject. getView
 * inflates and scales a row only when no recycled view is given, then rebinds every field on each
 * call: name, title or image description, avatar and a state badge. The badge shows either play
 * progress or a ticket price, chosen from is_bought, need_ticket_total and is_playfinish, and its
 * text margin scales with the screen rate. Tapping a row passes its position to the activity's
 * clickEpisode, so the adapter must be built with a CharacterDetailActivity.
 */
package com.Renvano.SimulationApp.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renvano.SimulationApp.CharacterDetailActivity;
import com.Renvano.SimulationApp.Object.BuyingEpisodeObject;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.Utils;
import com.ixbevia.flower.R;

import java.util.ArrayList;

public class EpisodeAdapter extends BaseAdapter {

	private Activity mActivity = null;
	private ArrayList<BuyingEpisodeObject> mList = null;
	private LayoutInflater mInflater = null;
	/**
	 * Its screen rate scales both newly inflated rows and the badge margins set in getView.
	 */
	private CorrectSizeUtil mCorrect = null;

	public EpisodeAdapter(Activity activity, ArrayList<BuyingEpisodeObject> list) {
		mActivity = activity;
		mList = list;
		mInflater = LayoutInflater.from(activity);
		mCorrect = new CorrectSizeUtil(activity);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every position, so row data is reached only
	 * through the position index.
	 */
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
			v = mInflater.inflate(R.layout.layout_episode_item, null);
			// Only newly inflated rows are scaled; recycled rows keep the scaling they received
			// when first inflated.
			mCorrect.correctSize(v);
		}

		BuyingEpisodeObject currentItem = mList.get(position);

		TextView txtEpisodeName = (TextView) v.findViewById(R.id.txt_episode_title);
		TextView txtContent = (TextView) v.findViewById(R.id.txt_content);
		ImageView imgEpisodeAvatar = (ImageView) v.findViewById(R.id.img_episode_avatar);
		RelativeLayout rlEpisodeState = (RelativeLayout) v.findViewById(R.id.rl_episode_state);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.ln_episode_state);

		TextView txtEpisodeState = (TextView) v.findViewById(R.id.txt_episode_state);
		TextView txtEpisodeStateTicket = (TextView) v.findViewById(R.id.txt_episode_state_ticket);

		if (currentItem.episode_name != null && !currentItem.episode_name.equals("")) {
			txtEpisodeName.setText(currentItem.episode_name);
		} else {
			txtEpisodeName.setText("");
		}
		
		// With no title, the image description is shown in its place.
		if (currentItem.episode_title != null && !currentItem.episode_title.equals("")) {
			txtContent.setText(currentItem.episode_title);
		} else {
			txtContent.setText(currentItem.episode_image_description);
		}

		// Clearing first removes the previous row's picture from a recycled view before the new
		// image or the default is set.
		imgEpisodeAvatar.setImageBitmap(null);
		if (currentItem.episode_image != null && !currentItem.episode_image.equals("")) {
			imgEpisodeAvatar.setImageURI(Utils.getImageUri(mActivity, currentItem.episode_image));
		} else {
			imgEpisodeAvatar.setImageResource(R.drawable.img_episode_avatar_default);
		}

		/*
			Bought, or no ticket needed: show whether the episode was played to the end.
			Otherwise: show the number of tickets needed.
		*/

		rlEpisodeState.setVisibility(View.VISIBLE);
		txtEpisodeState.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtEpisodeState.getLayoutParams();
		// A bought episode shows its play state and never a ticket price.
		if (currentItem.is_bought == true) {
			// Margins are design pixels times the screen rate, truncated by the int cast; at rate
			// 1.5 this gives 22 px.
			params.setMargins((int) (15 * mCorrect.getScreenRate()), 0, 0, 0);
			if (currentItem.is_playfinish == 1) {
				// The ticket label is hidden explicitly because a recycled row may have shown it
				// for an unbought episode.
				txtEpisodeStateTicket.setVisibility(View.GONE);
				rlEpisodeState.setBackgroundResource(R.drawable.img_episodeplayfinish);
				txtEpisodeState.setText(mActivity.getResources().getString(R.string.episode_txt_state_is_playfinish));
			} else {
				txtEpisodeStateTicket.setVisibility(View.GONE);
				rlEpisodeState.setBackgroundResource(R.drawable.img_episodenotfinish);
				txtEpisodeState.setText(mActivity.getResources().getString(R.string.episode_txt_state_not_playfinish));
			}
		} else {
			// A value of -1 means the episode needs no ticket and gets the same play-state badge
			// as a bought one. For need_ticket_total 3 the badge reads "3" beside the ticket
			// label, with a narrower margin: 7 instead of 15 times the rate, so 14 px instead of
			// 30 px at rate 2.0.
			if (currentItem.need_ticket_total != -1) {
				params.setMargins((int) (7 * mCorrect.getScreenRate()), 0, 0, 0);
				txtEpisodeStateTicket.setVisibility(View.VISIBLE);
				rlEpisodeState.setBackgroundResource(R.drawable.img_episodenotbought);
				txtEpisodeState.setText(String.valueOf(currentItem.need_ticket_total));
				txtEpisodeStateTicket.setText(mActivity.getResources().getString(R.string.episode_txt_state_need_ticket));
			} else {
				params.setMargins((int) (15 * mCorrect.getScreenRate()), 0, 0, 0);
				if (currentItem.is_playfinish == 1) {
					txtEpisodeStateTicket.setVisibility(View.GONE);
					rlEpisodeState.setBackgroundResource(R.drawable.img_episodeplayfinish);
					txtEpisodeState.setText(mActivity.getResources().getString(R.string.episode_txt_state_is_playfinish));
				} else {
					txtEpisodeStateTicket.setVisibility(View.GONE);
					rlEpisodeState.setBackgroundResource(R.drawable.img_episodenotfinish);
					txtEpisodeState.setText(mActivity.getResources().getString(R.string.episode_txt_state_not_playfinish));
				}
			}
		}
		
		// The params object is changed in place; setting it again makes the view lay out with the
		// new margin.
		txtEpisodeState.setLayoutParams(params);
		
		// A new listener is attached on every bind so the captured position matches the row a
		// recycled view currently shows.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public synchronized void onClick(View v) {
				((CharacterDetailActivity)mActivity).clickEpisode(position);
			}
		});

		return v;
	}
}
