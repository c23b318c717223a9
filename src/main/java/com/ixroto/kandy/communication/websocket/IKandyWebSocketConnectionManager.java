/*
 * Empty marker interface with no methods, implemented by KandyWebSocketConnectionManager.
 */
package com.ixroto.kandy.communication.websocket;

public interface IKandyWebSocketConnectionManager {


}
