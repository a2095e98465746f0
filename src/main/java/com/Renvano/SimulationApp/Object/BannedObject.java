/*
 * Gson-mapped ban reply, nested as junonboyapp, then Response, then a result that holds an integer
 * ban_reason and a ban_message string.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

public class BannedObject {
	@SerializedName("junonboyapp")
	public ResponseObject junonboyapp;
	
	public class ResponseObject {
		@SerializedName("Response")
		public BannedObjectResult response;
		
		public class BannedObjectResult {
			@SerializedName("ban_reason")
			public int ban_reason;
			@SerializedName("ban_message")
			public String ban_message;
		}
	}
}
