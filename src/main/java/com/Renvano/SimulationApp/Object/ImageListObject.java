/*
 * Gson-mapped image file entry. filesize arrives as a string, and AllCharacterObject copies these
 * three fields into JSON.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

public class ImageListObject {
	@SerializedName("filesize")
	public String filesize;
	@SerializedName("name_file")
	public String name_file;
	@SerializedName("id")
	public String id;
}
