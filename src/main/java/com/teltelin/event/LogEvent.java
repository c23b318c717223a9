package com.teltelin.event;

import com.tortanor.ui.BaseTeltelinActivity;

/**
 * An entry of the call log: activating it (the user picked it) opens what it is about.
 */
public interface LogEvent {
	void accept(BaseTeltelinActivity activity);
}
