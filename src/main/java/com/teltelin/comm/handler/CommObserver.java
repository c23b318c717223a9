/*
 * Declares no methods; CommHandler keeps one as its typingHandler field.
 */
package com.teltelin.comm.handler;

public interface CommObserver {
}
