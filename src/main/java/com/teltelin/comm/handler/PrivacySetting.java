/*
 * Lists three privacy options; the enum carries no codes of its own.
 */
package com.teltelin.comm.handler;

// Privacy settings. 
public enum PrivacySetting 
{
	FindByPhone,
	ShowSignature,
	ShowMood;
}
