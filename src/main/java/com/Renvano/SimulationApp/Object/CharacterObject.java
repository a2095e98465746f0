/*
 * Gson-mapped character profile: names, image paths, story data, an episode count and the
 * per-episode states in buying_episode. Two CharacterObject instances are equal when their
 * character_id values match, whatever their other fields hold.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CharacterObject {
	@SerializedName("id")
	public int character_id;
	@SerializedName("last_name")
	public String last_name;
	/**
	 * The JSON key character_name fills first_name, while last_name is read from its own key.
	 */
	@SerializedName("character_name")
	public String first_name;
	@SerializedName("age")
	public String age;
	@SerializedName("remarks")
	public String remarks;
	@SerializedName("image_main")
	public String image_main;
	@SerializedName("image_avatar")
	public String image_avatar;
	@SerializedName("save_avatar")
	public String image_save_avatar;
	@SerializedName("image_save_data")
	public String image_save_data;
	@SerializedName("image_speaker")
	public String image_speaker;
	@SerializedName("image_detail")
	public String image_detail;
	@SerializedName("belong_character")
	public String belong_character;
	@SerializedName("number_episode")
	public int number_episode;
	@SerializedName("story_name")
	public String story_name;
	@SerializedName("story_image")
	public String story_image;
	@SerializedName("main_character")
	public int main_character;
	@SerializedName("has_ending")
	public boolean has_ending;
	@SerializedName("version")
	public String version;
	@SerializedName("buying_episode")
	public ArrayList<BuyingEpisodeObject> buying_episode;
	
	/**
	 * Ids are compared as ints, so two characters parsed from separate responses with the same id
	 * are equal. Any other type falls back to Object identity.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof CharacterObject) {
			CharacterObject comp = (CharacterObject) o;
			ret = comp.character_id == this.character_id;
		} else {
			ret = super.equals(o);
		}
		
		return ret;
	}
}
