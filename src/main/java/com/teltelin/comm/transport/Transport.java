package com.teltelin.comm.transport;

import com.teltelin.comm.Request;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * Posts JSON requests to the registration service (flag url_registration, a base URL the paths
 * register, validate, phone and activate are appended to) and reads the JSON answers. A failed
 * connection gives result code -1.
 */
public final class Transport {
    static final int TIMEOUT = 20000;

    public static Response send(Request request) {
        JSONObject[] answer = new JSONObject[1];
        Response response = new Response(post("register", request.toJson(), answer));
        response.userName = answer[0].optString("userName", null);
        response.password = answer[0].optString("password", null);
        response.userId = answer[0].optString("userId", null);
        response.token = answer[0].optString("token", null);
        response.errorDescription = answer[0].optString("errorDescription", null);
        return response;
    }

    /**
     * Posts JSON to a path of the registration service. Returns the HTTP status and puts the
     * answer's JSON (empty when there is none) in answer[0]; -1 when the service cannot be reached.
     */
    public static int post(String path, JSONObject body, JSONObject[] answer) {
        answer[0] = new JSONObject();
        HttpURLConnection connection = null;
        int status = -1;
        try {
            connection = (HttpURLConnection) new URL(FeatureFlags.getString("url_registration") + path).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in != null ? read(in) : "";
            status = code;
            if (!text.trim().isEmpty()) {
                answer[0] = new JSONObject(text);
            }
            return status;
        } catch (IOException | JSONException e) {
            Logger.Logger.error("Transport: " + path + " failed: " + e);
            answer[0] = new JSONObject(Collections.singletonMap("errorDescription", e.toString()));
            return status;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The stream's bytes as UTF-8 text; the stream is closed */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
