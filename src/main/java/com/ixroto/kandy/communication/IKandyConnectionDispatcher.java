/*
 * Contract for pushing a JSON message to a connection, which may fail with IOException.
 */
package com.ixroto.kandy.communication;

import java.io.IOException;

import org.json.JSONObject;

public interface IKandyConnectionDispatcher {
    public void send(JSONObject json) throws IOException;
}
