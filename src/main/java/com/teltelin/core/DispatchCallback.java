package com.teltelin.core;

/**
 * Callback a CommHandler hands to its CommManager.
 */
public interface DispatchCallback {
}
