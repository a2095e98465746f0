/*
 * Gson-mapped news reply, nested as junonboyapp, then Response, then result, which holds NewsItem
 * entries with id, title, body and public_time strings. character_id sits beside junonboyapp at
 * the top level, not inside Response.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsObject {
	@SerializedName("junonboyapp")
	public ResponseObject junonboyapp;
	@SerializedName("character_id")
	public String character_id;
	
	public class ResponseObject {
		@SerializedName("Response")
		public ResultObject response;
		
		public class ResultObject {
			@SerializedName("result")
			public ArrayList<NewsItem> result;
			
			public class NewsItem {
				@SerializedName("id")
				public String id;
				@SerializedName("title")
				public String title;
				@SerializedName("body")
				public String body;
				@SerializedName("public_time")
				public String public_time;
			}
		}
	}
}
