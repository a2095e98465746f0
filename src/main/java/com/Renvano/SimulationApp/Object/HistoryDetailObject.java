/*
 * Gson-mapped line of a play history. It shares the history_id key with HistoryObject, is ordered
 * within that history by order, and has its content string tagged by content_type.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

/*History List*/
public class HistoryDetailObject {
	@SerializedName("history_id")
	public int history_id;
	@SerializedName("history_detail_id")
	public int history_detail_id;
	@SerializedName("content_type")
	public int content_type;
	@SerializedName("content")
	public String content;
	@SerializedName("order")
	public int order;
	@SerializedName("character_name")
	public String character_name;
}
