package com.ixroto.mobile.impl.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Static helpers converting between JSON strings and objects. Both methods share the single
 * converter held in gson.
 */
public class JsonParser {

    private static Gson gson = new GsonBuilder().create();

	/**
	 * Convert json string to object
	 *
	 * @param jsonString
	 *            the json string
	 * @param objectType
	 *            the container
	 * @param <T>
	 *            the data object
	 * @return the convert object
	 */
	public static final <T> T getFromJSON(String jsonString, Class<T> objectType) {
		return gson.fromJson(jsonString, objectType);
	}

	/**
	 * Convert the object to json string
	 * 
	 * @param container
	 *            the generic object
	 * @param <T>
	 *            the actual data object
	 * @return the json
	 */
	public static final <T> String toJSON(T container) {
		return gson.toJson(container);
	}

}
