/*
 * Gson-mapped root of a character listing: version and prolog strings, a total file size, the
 * image download list and the character list. parseImageListToJSON copies the id, name_file and
 * filesize of each ImageListObject into an org.json JSONArray.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCharacterObject {
	@SerializedName("version")
	public String version;
	@SerializedName("number_episode_prolog")
	public String number_episode_prolog;
	@SerializedName("download_image_list")
	public ArrayList<ImageListObject> image_download_list;
	@SerializedName("total_file_size")
	public int total_file_size;
	@SerializedName("image_save_data_prolog")
	public String image_save_data_prolog;
	@SerializedName("image_avatar_prolog")
	public String image_avatar_prolog;
	@SerializedName("image_common_speaker")
	public String image_common_speaker;
	@SerializedName("character")
	public ArrayList<CharacterObject> character_list;

	/**
	 * Returns an empty array when image_download_list is null. If a put throws JSONException, the
	 * stack trace is printed and that entry is skipped, so the result can be shorter than the
	 * list.
	 */
	public JSONArray parseImageListToJSON() {
		JSONArray mImgArr = new JSONArray();
		if (image_download_list != null) {
			for (int i = 0; i < image_download_list.size(); i++) {
				JSONObject mImgObj = new JSONObject();
				try {
					mImgObj.put("id", image_download_list.get(i).id);
					mImgObj.put("name_file", image_download_list.get(i).name_file);
					mImgObj.put("filesize", image_download_list.get(i).filesize);
					mImgArr.put(mImgObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mImgArr;
	}
}
