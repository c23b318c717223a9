/*
 * An action run against an activity that reports through a callback, identified by an integer id.
 */
package com.teltelin.event;

import com.teltelin.action.ActionCallback;
import com.tortanor.ui.BaseTeltelinActivity;

public interface EventAction {
    public void performAction(ActionCallback cb, BaseTeltelinActivity activity);

    public int getId();
}
