package com.teltelin.comm.message;

/**
 * A marker interface.
 */
public interface MessageMarker {

}
