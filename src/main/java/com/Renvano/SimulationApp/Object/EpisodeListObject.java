/*
 * Gson-mapped wrapper that reads the JSON array under result into a list of EpisodeObject.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EpisodeListObject {
	@SerializedName("result")
	public ArrayList<EpisodeObject> episode_list;
}
