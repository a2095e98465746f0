/*
 * Gson serializer that writes an ActivityHistory as a JSON object with the Intent's toURI() text
 * and the activity name, the form ActivityHistoryDeserializer reads back.
 */
package com.Renvano.SimulationApp.Utils;

import com.Renvano.SimulationApp.Items.ActivityHistory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ActivityHistorySerializer implements JsonSerializer<ActivityHistory>{

	@Override
	public JsonElement serialize(ActivityHistory history, Type type,
			JsonSerializationContext jsc) {
		
		JsonObject jo = new JsonObject();
		// history.getIntent() must be non-null here, because toURI is called on it directly.
		jo.addProperty("intent", history.getIntent().toURI());
		jo.addProperty("activity_name", history.getActivity_name());
		return jo;
	}

}
