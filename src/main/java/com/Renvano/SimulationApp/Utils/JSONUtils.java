/*
 * Reads server replies shaped as an outer junonboyapp object that wraps a Response object.
 * getResponseString unwraps both levels as text, and getResponseObject reparses that text. The
 * value helpers return false, "-1" or an empty or partial map instead of throwing.
 */
package com.Renvano.SimulationApp.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	public final static String getStringOfRootChild(String htmlString, String tagName) {
		try {
			JSONObject jsonObject = new JSONObject(htmlString);
			if (jsonObject.has(tagName))
				return jsonObject.getString(tagName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also reached when the text is not valid JSON or the key is missing. A value that is
		// itself an object comes back as its JSON text, which lets getResponseString chain two
		// lookups.
		return "";
	}

	public static String getJunonboyappString(String htmlString) {
		return getStringOfRootChild(htmlString, ConstantsUtil.TAG_JUNONBOYAPP);
	}

	public static String getResponseString(String htmlString) {
		return getStringOfRootChild(getJunonboyappString(htmlString), ConstantsUtil.TAG_RESPONSE);
	}

	public static JSONObject getResponseObject(String htmlString) {
		try {
			// An empty unwrapped string fails to parse, so a reply without both wrappers yields
			// null here.
			return new JSONObject(getResponseString(htmlString));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean getUserExist(String htmlString) {
		boolean isExist = false;
		try {
			JSONObject jsonObject = getResponseObject(htmlString);
			// A null response object throws inside this try and is caught, so a malformed reply
			// reads as "user does not exist".
			if (jsonObject.has(ConstantsUtil.TAG_RESULT)) {
				if (!jsonObject.getString(ConstantsUtil.TAG_RESULT).equals(ConstantsUtil.RESULT_0)) {
					isExist = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;
	}

	public static HashMap<String, String> getSimpleValue(JSONObject jsonObject) {
		HashMap<String, String> resultObject = new HashMap<String, String>();
		try {
			Iterator<?> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// Only top-level keys are copied; nested objects or arrays become their JSON text.
				// If an exception stops the loop, the keys read so far are still returned.
				resultObject.put(key, jsonObject.getString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultObject;
	}

	public static String getVersion(String htmlString) {
		try {
			JSONObject jsonObject = getResponseObject(htmlString);
			if (jsonObject.has(ConstantsUtil.TAG_VERSION)) {
				return jsonObject.getString(ConstantsUtil.TAG_VERSION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "-1";
	}
}
