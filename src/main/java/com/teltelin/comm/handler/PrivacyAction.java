/*
 * Selects whether a privacy operation reads or writes a setting.
 */
package com.teltelin.comm.handler;

// Privacy actions
public enum PrivacyAction 
{
	EPrivacyGet,
	EPrivacySet;
}
