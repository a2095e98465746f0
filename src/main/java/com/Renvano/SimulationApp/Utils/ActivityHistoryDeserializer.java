/*
 * Gson deserializer that rebuilds an ActivityHistory from a JSON object holding the string fields
 * "intent" and "activity_name", the form ActivityHistorySerializer writes. The intent string is
 * parsed back into an Intent with Intent.getIntent.
 */
package com.Renvano.SimulationApp.Utils;

import android.content.Intent;

import com.Renvano.SimulationApp.Items.ActivityHistory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.net.URISyntaxException;

public class ActivityHistoryDeserializer implements JsonDeserializer<ActivityHistory>{

	@Override
	public ActivityHistory deserialize(JsonElement je, Type type,
			JsonDeserializationContext jdc) throws JsonParseException {
		JsonObject jo = je.getAsJsonObject();
		
		String uri = jo.getAsJsonPrimitive("intent").getAsString();
		String activity_name = jo.getAsJsonPrimitive("activity_name").getAsString();
		
		ActivityHistory history = new ActivityHistory();
		
		// If the URI cannot be parsed, the exception is only printed, and the returned history has
		// neither its name nor its intent set.
		try {
			Intent ite = Intent.getIntent(uri);
			history.setActivity_name(activity_name);
			history.setIntent(ite);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		
		
		return history;
	}

}
