/*
 * Abstract base for messages addressed to a user id with optional text; the text is "" when the
 * one-argument constructor is used, and writeTo writes nothing.
 */
package com.teltelin.comm.message;

import com.teltelin.UserId;

import java.io.OutputStream;

public abstract class UserMessage extends Message2 {

	private String	text = "";
	private UserId	userId;

    public UserMessage(final UserId userId) {
        this.userId = userId;
    }

    public UserMessage(final UserId userId, final String text) {
        this.userId = userId;
        this.text = text;
    }
    
    @Override
    public void writeTo(OutputStream out)
    {
        
    }
}
