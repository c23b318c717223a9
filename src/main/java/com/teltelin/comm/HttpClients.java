package com.teltelin.comm;

import org.apache.http.client.HttpClient;

/**
 * The HTTP client the app's plain HTTP fetches share.
 */
public final class HttpClients {
    public static final HttpClient httpClient = org.apache.http.impl.client.HttpClients.createSystem();
}
