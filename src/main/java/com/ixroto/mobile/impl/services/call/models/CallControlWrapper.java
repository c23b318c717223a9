/*
 * Nests one CallControlResponse under a single @Expose field, so Gson maps an outer JSON object
 * that holds it under that field's name. toString delegates to the inner object's own toString.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.google.gson.annotations.Expose;

public class CallControlWrapper
{
	@Expose
	private CallControlResponse callControlResponse;
	
	public CallControlResponse getCallControlResponse() 
	{
		return callControlResponse;
	}
	
	public void setCallControlResponse(CallControlResponse callControlResponse) 
	{
		this.callControlResponse = callControlResponse;
	}
	
	@Override
	public String toString()
	{
		return "CallControlWrapper [callControlResponse=" + callControlResponse + "]";
	}
}
