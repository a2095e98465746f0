/*
 * Gson-mapped reply whose only value is an integer under result.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

public class ResultObject {
	@SerializedName("result")
	public int result;
}
