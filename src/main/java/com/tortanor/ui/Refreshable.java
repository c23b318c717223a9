/*
 * A single-method contract for anything that can reload its content on request.
 */
package com.tortanor.ui;

interface Refreshable
{
  void refresh();
}
