package com.teltelin.ui;

import com.tortanor.ui.ParticipantType;

import java.util.List;

/**
 * The list a multi-select works on
 */
public interface ListCallback<T> {

	/** Every item the list shows */
	List<T> getItems();

	/** Draws the rows again, for their selected marks */
	void refresh();

	/** Who the selected items would reach: chat users, SMS numbers or both */
	ParticipantType getParticipantType(List<T> selected);
}
