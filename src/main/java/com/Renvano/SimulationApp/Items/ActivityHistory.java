/*
 * Holds a name string and an Android Intent as one mutable pair. The name starts empty and the
 * intent starts null until the setters are called.
 */
package com.Renvano.SimulationApp.Items;

import android.content.Intent;

public class ActivityHistory {
	String activity_name = "";
	private Intent intent = null ;
	public String getActivity_name() {
		return activity_name;
	}
	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}
	public Intent getIntent() {
		return intent;
	}
	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
