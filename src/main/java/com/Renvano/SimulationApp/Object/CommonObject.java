/*
 * Gson-mapped generic reply, nested as junonboyapp, then Response, then one result string. Each
 * nested object is null when its key is absent.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

public class CommonObject {
	@SerializedName("junonboyapp")
	public ResponseObject junonboyapp;
	
	public class ResponseObject {
		@SerializedName("Response")
		public ResultObject response;
		
		public class ResultObject {
			@SerializedName("result")
			public String result;
		}
	}
}
