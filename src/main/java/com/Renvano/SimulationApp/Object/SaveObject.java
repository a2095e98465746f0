/*
 * EpisodeObject plus two flags, a save image string and a character name, none of which has a
 * SerializedName key.
 */
package com.Renvano.SimulationApp.Object;

public class SaveObject extends EpisodeObject {
	public boolean isSaveExist;
	public boolean isNotSaveDate;
    public String image_save_data;
    public String character_name;
}
