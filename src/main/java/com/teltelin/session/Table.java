package com.teltelin.session;

import java.util.Vector;

/**
 * A table of the session database, as SessionDatabase creates, drops and upgrades it.
 */
public interface Table {
	String getName();

	String getCreateQuery();

	String getDropQuery();

	/** The statements that bring an older table up to date; null when there are none. */
	Vector<String> getAlterQueries();

	/** False for a table whose rows must survive recreateTable. */
	boolean isRecreatable();
}
