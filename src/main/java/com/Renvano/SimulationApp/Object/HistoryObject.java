/*
 * Gson-mapped history header that names one character and one episode under a history_id shared
 * with HistoryDetailObject.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

/*History List*/
public class HistoryObject {
	@SerializedName("history_id")
	public int history_id;
	@SerializedName("character_id")
	public int character_id;
	@SerializedName("episode")
	public int episode;
}
