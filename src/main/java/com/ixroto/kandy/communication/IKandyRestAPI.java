/*
 * Contract for supplying the base URL that requests are built on.
 */
package com.ixroto.kandy.communication;

public interface IKandyRestAPI {
    public String getBaseURL();
}
