/*
 * Gson-mapped wrapper that reads the array under result into CharacterAllEpisodeObject entries.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListCharacterAllEpisodeObject {
	@SerializedName("result")
	public ArrayList<CharacterAllEpisodeObject> mListCharacter;
}
