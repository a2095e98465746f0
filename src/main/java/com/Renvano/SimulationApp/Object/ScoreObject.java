/*
 * Gson-mapped score record for one episode, character, order and type_scene, with every value,
 * including point, held as a string.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

public class ScoreObject {
	@SerializedName("episode")
	public String episode;
	@SerializedName("character_id")
	public String character_id;	 
	@SerializedName("order")
	public String order;	 
	@SerializedName("point")
	public String point;
	@SerializedName("type_scene")
	public String type_scene;
}
