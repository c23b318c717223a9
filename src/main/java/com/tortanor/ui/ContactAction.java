/*
 * Actions that can be taken on a contact, with NONE for no action.
 */
package com.tortanor.ui;

public enum ContactAction
{
  NONE,
  NEW_MESSAGE,
  SEND_CONTACT,
  FORWORD_MESSAGE,
  ADD_CONTACT_TO_FAVORITES,
  ADD_TO_SHARED,
  BLOCK_CONTACT,
  ADD_CONTACT_TO_CALL,
  TRANSFER_CALL_TO_CONTACT
}
