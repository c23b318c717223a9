/*
 * Receives the string response when an operation finishes successfully.
 */
package com.teltelin.comm.handler;

public interface CommCallback {
    void onFinishSuccessfully(String response);
}
