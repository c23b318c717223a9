/*
 * Callbacks a dispatcher makes when an event arrives or one is deleted.
 */
package com.teltelin.event;

public interface EventListener {
    public void onNewEvent(EventDispatcher aDispatcher, TeltelinEvent aEvent);
    public void onEventDeleted(EventDispatcher aDIspatcher);
}
