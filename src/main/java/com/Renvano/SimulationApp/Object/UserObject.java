/*
 * Gson-mapped user reply. The array under result becomes UserItem entries holding a name, an
 * email, a password, a remaining ticket count, a prolog status and a first backup time, all as
 * strings.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserObject {
	@SerializedName("result")
	public ArrayList<UserItem> result;
	
	public class UserItem {
		@SerializedName("first_name")
		public String first_name;
    	@SerializedName("email_address")
    	public String email_address;
    	@SerializedName("password")
    	public String password;
    	@SerializedName("ticket_remain_number")
    	public String ticket_remain_number;
    	@SerializedName("prolog_status")
    	public String prolog_status;
    	@SerializedName("first_backup_datetime")
    	public String first_backup_datetime;
	}
}
