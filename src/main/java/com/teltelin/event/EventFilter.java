/*
 * A predicate that tells whether a given event passes.
 */
package com.teltelin.event;

public interface EventFilter {
    public boolean matches(TeltelinEvent event);
}
