package com.teltelin.ui;

/**
 * The floating button's actions (FloatingActionHandler) under the message log's name
 */
public interface FloatingActionButtonCallback extends FloatingActionHandler {
}
