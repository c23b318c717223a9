package com.teltelin.chat;

/**
 * The kinds of media a chat can carry
 */
public enum MediaType {
	IMAGE,
	VIDEO
}
