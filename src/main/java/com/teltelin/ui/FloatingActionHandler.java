package com.teltelin.ui;

/**
 * The actions a FloatingActionButton offers and their icons; -1 as main icon keeps the default
 */
public interface FloatingActionHandler {

	ButtonActionMode getButtonActionMode();

	int getMainActionButtonResourceId();

	int getFirstActionIconResourceId();

	int getSecondActionIconResourceId();

	int getTheardActionIconResourceId();

	void executeMainAction();

	void executeFirstAction();

	void executeSecondAction();

	void executeTheardAction();
}
