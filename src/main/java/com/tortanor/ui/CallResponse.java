/*
 * The three outcomes of an incoming call: none, answer or reject.
 */
package com.tortanor.ui;

enum CallResponse
{
  NONE,
  ANSWER_CALL,
  REJECT_CALL
}
