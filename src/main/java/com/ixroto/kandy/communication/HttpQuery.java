/*
 * Collects name-value pairs in the order they were added and renders them as a form-encoded query
 * string. Numbers are stored as their decimal text. Duplicate names are kept as separate pairs,
 * and toString returns the same text as parse.
 */
package com.ixroto.kandy.communication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Query parameters of a REST request, kept in the order they were added.
 */
public class HttpQuery {

    private final List<String[]> mParams = new ArrayList<String[]>();

    public void add(String name, String value) {
        mParams.add(new String[]{name, value});
    }

    public void add(String name, int value) {
        add(name, String.valueOf(value));
    }

    public void add(String name, long value) {
        add(name, String.valueOf(value));
    }

    /**
     * @return the URL-encoded query, e.g. "key=abc&device_id=1"; a null value gives "name=".
     */
    public String parse() {
        StringBuilder sb = new StringBuilder();
        for (String[] param : mParams) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Both name and value go through URLEncoder, so a space becomes "+" and "&" becomes
            // "%26". No pairs gives an empty string, and a null name throws from URLEncoder.
            sb.append(encode(param[0])).append('=').append(param[1] == null ? "" : encode(param[1]));
        }
        return sb.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception should not occur. It is
            // rethrown unchecked so parse declares no checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return parse();
    }
}
