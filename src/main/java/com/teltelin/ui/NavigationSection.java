package com.teltelin.ui;

/**
 * Kinds of screens the navigation remembers an open item of
 */
public enum NavigationSection {
	Chat,
	Contact
}
