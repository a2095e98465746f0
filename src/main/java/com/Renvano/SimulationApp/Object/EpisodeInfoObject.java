/*
 * Gson-mapped full content of one episode: identifiers, a hit count, the total resource size, a
 * cover image, a version, and the scenes in content_episode, each parsed as a SceneObject.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EpisodeInfoObject {
	@SerializedName("episode")
	public int episode;
	@SerializedName("total_hit_count")
	public int total_hit_count;
	/**
	 * all_size_resource is a long, so sizes beyond the int range parse without overflow.
	 */
	@SerializedName("all_size_resource")
	public long all_size_resource;
	@SerializedName("character_id")
	public int character_id;
	@SerializedName("type_scene")
	public int type_scene;
	@SerializedName("cover_image")
	public String cover_image;
	@SerializedName("version")
	public int version;
	@SerializedName("content_episode")
	public ArrayList<SceneObject> content_episode;
	
	/**
	 * Uses the same JSON keys as a SceneObject line but maps some of them to other types. scene_id
	 * is an int here rather than a long, and sound_effect_activate is a string rather than a long.
	 */
	public class ContentEpisodeObject {
		@SerializedName("scene_id")
		public int scene_id;
		@SerializedName("character_id")
		public int character_id;	 
		@SerializedName("speaker_name")
		public String speaker_name;	 
		@SerializedName("speaker_image")
		public String speaker_image;
		@SerializedName("type_character_name")
		public int type_character_name;
		@SerializedName("speech_content")
		public String speech_content;
		@SerializedName("quote")
		public int quote;
		@SerializedName("bg_img")
		public String bg_img;
		@SerializedName("bg_loop")
		public String bg_loop;
		@SerializedName("bgm")
		public String bgm;
		@SerializedName("repeat_type")
		public int repeat_type;
		@SerializedName("effect")
		public int effect;
		@SerializedName("answer_a")
		public String answer_a;
		@SerializedName("answer_b")
		public String answer_b;
		@SerializedName("answer_c")
		public String answer_c;
		@SerializedName("answer_a_re")
		public String answer_a_re;
		@SerializedName("answer_b_re")
		public String answer_b_re;
		@SerializedName("answer_c_re")
		public String answer_c_re;
		@SerializedName("order")
		public int order;
		@SerializedName("point_a")
		public int point_a;
		@SerializedName("point_b")
		public int point_b;
		@SerializedName("point_c")
		public int point_c;
		
		// vibration fields
		@SerializedName("vibration_second")
		public String vibration_second = "";
		/**
		 * Like vibration_second, this is a string with an empty initial value, so any timing,
		 * count or flag it carries must be parsed by the caller.
		 */
		@SerializedName("vibration_interval")
		public String vibration_interval = "";
		@SerializedName("vibration_repeat")
		public String vibration_repeat = "";
		@SerializedName("vibration_activate")
		public String vibration_activate = "";
		
		// sound effect fields
		@SerializedName("sound_effect")
		public String sound_effect = "";
		@SerializedName("sound_effect_activate")
		public String sound_effect_activate = "";
	}
}
