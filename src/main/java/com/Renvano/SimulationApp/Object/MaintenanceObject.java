/*
 * Gson-mapped maintenance reply, nested as junonboyapp, then Response, then a status integer with
 * an initial value of 0 and a message string.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

public class MaintenanceObject {
	@SerializedName("junonboyapp")
	public ResponseObject junonboyapp;
	
	public class ResponseObject {
		@SerializedName("Response")
		public MaintenanceObjectResult response;
		
		public class MaintenanceObjectResult {
			@SerializedName("status_maintenance")
			public int status_maintenance = 0;
			@SerializedName("message_maintenance")
			public String message_maintenance;
		}
	}
}
