/*
 * Declares no methods; CommHandler keeps one as its ackHandler field.
 */
package com.teltelin.comm.handler;

public interface CommStateListener {
}
