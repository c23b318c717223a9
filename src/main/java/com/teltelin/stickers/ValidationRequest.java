/*
 * Builds the JSON body for a Request created with 1: the base fields plus the current session
 * user's access token from KandyCore, the inherited client id and clientVersion 1.
 */
package com.teltelin.stickers;

import com.teltelin.comm.Request;
import com.teltelin.config.RequestKeys;
import com.ixroto.kandy.core.KandyCore;

import org.json.JSONObject;

public class ValidationRequest extends Request {
	
	public ValidationRequest() { 
		super(1); 
	}
	
	@Override
	public JSONObject toJson() {
			JSONObject root = super.toJson();
			String accessToken = KandyCore.getInstance().getSession().getKandyUser().getAccessToken();
			put(root, RequestKeys.ACCESS_TOKEN, accessToken);
			put(root, RequestKeys.CLIENT_ID, clientId);
			put(root, "clientVersion", 1);
			return root;		
		}
}
