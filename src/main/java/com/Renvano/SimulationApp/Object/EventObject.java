/*
 * Gson-mapped event record. Its ids, episode, type_scene and status all arrive as strings, so any
 * numeric use needs parsing first.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

public class EventObject {
	@SerializedName("event_id")
	public String event_id;
	@SerializedName("character_id")
	public String character_id;
	@SerializedName("episode")
	public String episode;
	@SerializedName("type_scene")
	public String type_scene;
	@SerializedName("status")
	public String status;
}
