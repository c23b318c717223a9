package com.teltelin.ui;

/**
 * SINGLE: the floating button runs its main action. MULTI: it opens three actions to pick from.
 */
public enum ButtonActionMode {
	SINGLE,
	MULTI
}
