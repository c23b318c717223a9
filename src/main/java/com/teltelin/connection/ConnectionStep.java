/*
 * Ordered connection and handshake milestones, each with a numeric code and a readable description
 * for reports. Main steps advance in tens from 0 to 110. Failures at a stage take codes just above
 * it: 1 and 2 before the socket connects, and 41 to 44 after the first ZH message.
 */
package com.teltelin.connection;

public enum ConnectionStep {

    SOCKET_NOT_CONNECTED(0, "Socket not connected"),
    INTERUPTED_BEFORE_SOCKET_CONNECTION(1, "Interupted before socket connection"),
    FAILED_TO_CONNECT_TO_SOCKET(2, "failed to connect to socket"),
    SOCKET_CONNECTED(10, "Socket connected"),
    CLIENT_SENT_START_MESSAGE(20, "Client sent start message"),
    SERVER_SENT_TEST_MESSAGE(30, "Server sent test message"),
    CLIENT_SENT_FIRST_ZH(40, "Client sent ZH1"),
    CLIENT_INTERUPTED_AFTER_FIRST_ZH(41, "client interupted after ZH1"),
    CLIENT_EXCEPTION_AFTER_FIRST_ZH(42, "client exception after ZH1"),
    CLIENT_TIMEOUT_WIATING_FOR_ZH4(43, "client timeout waiting for ZH4"),
    CLIENT_INTERUPTED_2_AFTER_FIRST_ZH(44, "client interupted 2 after ZH1"),
    SERVER_SENT_ZH4(50, "Server sent ZH4"),
    CLIENT_SENT_SECOND_ZH(60, "Client sent ZH2"),
    SERVER_SENT_ZH5(70, "Server sent ZH5"),
    CLIENT_SENT_T(80, ""),
    SERVER_SENT_TSD(90, ""),
    CLIENT_SENT_LOGIN_MESSAGE(100, ""),
    CLIENT_SENT_LOGIN_TIME_MESSAGE(110, "Client sent login time message");
    int code;
    String description;

    ConnectionStep(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * Returns the declared code, not the ordinal. For example, SERVER_SENT_ZH4 has code 50 but
     * ordinal 11.
     */
    public final int getCode() {
        return code;
    }
}
