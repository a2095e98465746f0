/*
 * Gson-mapped episode entry. The JSON key episode is read into the field named id, and both titles
 * stay strings.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

public class AllEpisodeObject {
	@SerializedName("episode")
	public String id;
	@SerializedName("episode_title")
	public String episode_title;
	@SerializedName("episode_name")
	public String episode_name;
}
