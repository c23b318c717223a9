/*
 * Contract for request parameter objects that serialize themselves into a JSON request body.
 */
package com.ixroto.kandy.core.services.base;

import org.json.JSONObject;

public interface IKandyBaseParams {

    public JSONObject toJSON();
}
