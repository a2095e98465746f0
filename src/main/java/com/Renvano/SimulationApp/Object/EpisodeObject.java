/*
 * Gson-mapped progress entry for one episode, with two separate save times. save_date() parses the
 * save_date string through Utils.getMillisFromDate on every call, while save_date_millis() returns
 * only what set_save_date stored.
 */
package com.Renvano.SimulationApp.Object;

import com.Renvano.SimulationApp.Utils.Utils;
import com.google.gson.annotations.SerializedName;

public class EpisodeObject {
	@SerializedName("version")
	public int version;
	@SerializedName("character_id")
	public int character_id;
	@SerializedName("episode")
	public int episode;
	@SerializedName("total_hit_count")
	public int total_hit_count;
	@SerializedName("is_reading")
	public boolean is_reading;
	@SerializedName("type_scene")
	public int type_scene;
	@SerializedName("cover_image")
	public String cover_img;
	
	@SerializedName("order")
	public int last_read_scene;

	@SerializedName("save_date")
	private String save_date_string;
	/**
	 * Starts at -1 and is never derived from save_date_string.
	 */
	private long save_date_millis = -1;
	
	/**
	 * Returns -1 when the JSON had no save_date. Otherwise it returns whatever
	 * Utils.getMillisFromDate yields for the string.
	 */
	public long save_date() {
		
		if (save_date_string != null) {
			return Utils.getMillisFromDate(save_date_string);
		} else 
			return -1;
	}
	
	public void set_save_date(long date) {
		save_date_millis = date;
	}
	
	public long save_date_millis() {
		return save_date_millis;
		
	}
	
	@SerializedName("all_size_resource")
	public long all_size_resource;
	@SerializedName("is_reach_ending")
	public boolean is_reach_ending;
	@SerializedName("episode_title")
	public String episode_title = "";
	@SerializedName("episode_name")
	public String episode_name = "";
}
