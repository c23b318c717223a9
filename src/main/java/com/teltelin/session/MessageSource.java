/*
 * Defines the chat message table, whose columns the base class wraps into its create statement.
 */
package com.teltelin.session;

/**
 * "Messages_Table": the chat messages (ChatMessage writes its columns).
 */
public final class MessageSource extends DatabaseTable {

	public MessageSource(SessionDatabase database) {
		super(database);
	}

	@Override
	public String getName() {
		return "Messages_Table";
	}

	@Override
	protected String getColumnsDefinition() {
		// UNIQUE MsgUniqueIdentifier rejects a second row for the same message id.
		return "MsgUniqueIdentifier TEXT NOT NULL UNIQUE, UserServiceId INTEGER, UserId TEXT, Content TEXT, Date INTEGER, IsIncoming INTEGER, "
				+ "MsgStatus INTEGER, data_1 TEXT, data_2 TEXT, data_3 TEXT, data_4 TEXT";
	}
}
