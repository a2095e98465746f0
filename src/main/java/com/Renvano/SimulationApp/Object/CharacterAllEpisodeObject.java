/*
 * Gson-mapped character with a string id and a name, plus its AllEpisodeObject entries read from
 * list_episode.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CharacterAllEpisodeObject {
	@SerializedName("id")
	public String id;
	@SerializedName("character_name")
	public String character_name;
	@SerializedName("list_episode")
	public ArrayList<AllEpisodeObject> mListAllEpisode;
}
