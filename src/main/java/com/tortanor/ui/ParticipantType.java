/*
 * Lists six participant kinds, from NO_PARTICIPENT to NO_INPUT_VOICE_ENABLED.
 */
package com.tortanor.ui;

public enum ParticipantType { NO_PARTICIPENT, SMS_PARTICIPENT, CHAT_PARTICIPENT, CHAT_CHAT_PARTICIPENT, CHAT_SMS_PARTICIPENT, NO_INPUT_VOICE_ENABLED }
