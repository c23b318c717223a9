/*
 * Single-method callback interface with no arguments and no return value.
 */
package com.tortanor.ui.register;

public interface AfterTextChangedListener {
    void onAfterTextChanged();
}
