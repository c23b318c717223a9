/*
 * Callback that ValidationCodeTextWatcher invokes after every change in a code field.
 */
package com.tortanor.ui.register;

public interface ValidationCodeChangeListener {
  void onCodeChanged();
}
