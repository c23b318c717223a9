package com.teltelin.ui;

/**
 * The SlidingTab grab listener (OnTriggerListener) under the incoming call screen's name
 */
public interface TriggerListener extends OnTriggerListener {
}
