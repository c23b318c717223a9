package com.teltelin.comm;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HTTP client the app's plain HTTP fetches share (the same kind the SDK's HTTP wrapper uses).
 */
public final class HttpClients {
    public static final HttpClient httpClient = new DefaultHttpClient();
}
