/*
 * Gson-mapped tutorial entry that holds an id and its contain text, both strings.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

public class TutorialListObject {
	@SerializedName("id")
	public String id;
	@SerializedName("contain")
	public String contain;
}
