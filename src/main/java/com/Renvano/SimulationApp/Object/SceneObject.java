/*
 * Gson-mapped line of an episode script: the speaker, the speech, a background movie, music, up to
 * three answers with their replies and points, vibration and sound effect settings, and the ids of
 * the scenes that follow.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

public class SceneObject {
	@SerializedName("scene_id")
	public long scene_id;
	@SerializedName("episode")
	public int episode;	 
	@SerializedName("character_id")
	public int character_id;	 
	@SerializedName("speaker_name")
	public String speaker_name;	 
	@SerializedName("speaker_image")
	public String speaker_avatar;
	@SerializedName("type_character_name")
	public int type_character_name;
	/**
	 * Constants compared against type_character_name. The JSON can still carry any other integer
	 * in that field.
	 */
	public static final int TYPE_CHARACTER_CUSTOM = 4;
	public static final int TYPE_CHARACTER_NAME = 5;
	@SerializedName("speech_content")
	public String speech_content;
	@SerializedName("quote")
	public int quote;
	/**
	 * The JSON keys bg_img and bg_loop are read into movie_path and movie_loop, and repeat_type
	 * into bgm_repeat_type. Search by the JSON key when tracing a server field.
	 */
	@SerializedName("bg_img")
	public String movie_path;
	@SerializedName("bg_loop")
	public String movie_loop;
	@SerializedName("bgm")
	public String bgm;
	@SerializedName("repeat_type")
	public int bgm_repeat_type;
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
	@SerializedName("is_read")
	public boolean is_read;
	@SerializedName("point_a")
	public int point_a;
	@SerializedName("point_b")
	public int point_b;
	@SerializedName("point_c")
	public int point_c;
	@SerializedName("need_ticket")
	public int need_ticket;
	
	// vibration fields
	@SerializedName("vibration_second")
	public String vibration_second = "";
	@SerializedName("vibration_interval")
	public String vibration_interval = "";
	@SerializedName("vibration_repeat")
	public String vibration_repeat = "";
	@SerializedName("vibration_activate")
	public String vibration_activate = "";
	
	// sound effect
	@SerializedName("sound_effect")
	public String sound_effect = "";
	/**
	 * sound_effect_activate is a long here, unlike the vibration_activate string, and it starts at
	 * 0.
	 */
	@SerializedName("sound_effect_activate")
	public long sound_effect_activate = 0;
	
	//next_scene
	@SerializedName("next_scene")
	public long next_scene = 0;
	/**
	 * next_scene and the per-answer next_scene_a, next_scene_b and next_scene_c are longs like
	 * scene_id. They stay 0 when the JSON leaves them out.
	 */
	@SerializedName("next_scene_a")
	public long next_scene_a = 0;
	@SerializedName("next_scene_b")
	public long next_scene_b = 0;
	@SerializedName("next_scene_c")
	public long next_scene_c = 0;
	
	@SerializedName("character_id_parent")
	public int character_id_parent;
}
