/*
 * Contract for objects that load from and serialize to JSONObject.
 */
package com.ixroto.kandy.core.common;

import org.json.JSONObject;

public interface IJSONParse {

    public void initFromJson(JSONObject json);

    public JSONObject toJson();
}
