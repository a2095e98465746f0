/*
 * Gson-mapped state of one episode for a character and type_scene: its ticket cost, finish value,
 * bought and downloaded flags, and display strings.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

public class BuyingEpisodeObject {
	@SerializedName("episode")
	public int episode;
	@SerializedName("character_id")
	public int character_id;	 
	@SerializedName("type_scene")
	public int type_scene;	 
	@SerializedName("need_ticket_total")
	public int need_ticket_total;
	/**
	 * play_finish is read into an int here, while is_bought and is_downloaded are booleans.
	 */
	@SerializedName("play_finish")
	public int is_playfinish;
	@SerializedName("episode_img")
	public String episode_image;
	@SerializedName("is_bought")
	public boolean is_bought;
	/**
	 * is_downloaded and the two titles have initial values of false and empty, so these values
	 * remain when the JSON omits the keys.
	 */
	@SerializedName("is_downloaded")
	public boolean is_downloaded = false;
	@SerializedName("episode_img_description")
	public String episode_image_description;
	@SerializedName("episode_title")
	public String episode_title = "";
	@SerializedName("episode_name")
	public String episode_name = "";
}
