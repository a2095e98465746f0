/*
 * Gson-mapped tree of scene types. Each AllTypeSceneItem holds integer totals for one type_scene
 * plus a list of AllTypeSceneEpisodeDetail entries, one per episode.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AllTypeScene {
	@SerializedName("all_type_scene")
	public ArrayList<AllTypeSceneItem> all_type_scene;
	
	public class AllTypeSceneItem {
		@SerializedName("type_scene")
		public int type_scene;
		@SerializedName("buying_all")
		public int buying_all;
		@SerializedName("number_episode")
		public int number_episode;
		@SerializedName("need_ticket_total")
		public int need_ticket_total;
		@SerializedName("episode_detail")
		public ArrayList<AllTypeSceneEpisodeDetail> episode_detail;
		
		public class AllTypeSceneEpisodeDetail {
			@SerializedName("episode")
			public int episode;
			@SerializedName("episode_name")
			public String episode_name;
			@SerializedName("episode_img")
			public String episode_image;
			@SerializedName("episode_img_desc")
			public String episode_image_description;
			/**
			 * Unlike the integer fields of the item, buying, need_ticket and play_finish arrive
			 * here as strings. Callers must parse them before any numeric comparison.
			 */
			@SerializedName("buying")
			public String buying;
			@SerializedName("need_ticket")
			public String need_ticket;
			@SerializedName("play_finish")
			public String isPlayFinish;
			@SerializedName("episode_title")
			public String episode_title;
		}
	}
}
