/*
 * Builds a UserNotice that is shown only as a dialog, from a message and up to three buttons.
 * getDialogInfo returns a fresh CustomDialogInfo on each call, and that object reads this
 * instance's fields. createToast always returns null, so nothing appears as a toast. Dismiss and
 * cancel reach the DialogInterface only when one was supplied; the dialog is always cancelable and
 * reports -1 as its icon resource.
 */
package com.teltelin;

import com.tortanor.ui.ClickHandler;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

public final class ConfirmationDialog implements UserNotice {
    String message;
    DialogButtonInfo positiveButton;
    DialogButtonInfo negativeButton;
    DialogButtonInfo neutralButton;
    /**
     * May stay null, and then onDismiss and onCancel do nothing.
     */
    DialogInterface dialog;

    private ConfirmationDialog(String message, DialogButtonInfo positiveButton, DialogButtonInfo negativeButton) {
        this.positiveButton = null;
        this.negativeButton = null;
        this.dialog = null;
        this.message = message;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    /**
     * Used when the caller already holds the shown dialog, so dismiss and cancel reach it; the
     * neutral button stays null.
     */
    public ConfirmationDialog(String text, DialogButtonInfo positiveButton, DialogButtonInfo negativeButton, DialogInterface dialog) {
        this(text, positiveButton, negativeButton);
        this.dialog = dialog;
    }

    /**
     * A three-way question: yes (positive), decline (negative) and later (neutral); each click hands null to its
     * handler.
     */
    public ConfirmationDialog(String text, ClickHandler yes, ClickHandler decline, ClickHandler later) {
        // Button labels come from the platform's yes, no and cancel strings. No DialogInterface is
        // given, so dismiss and cancel have no effect.
        this(text, button(yes, android.R.string.yes), button(decline, android.R.string.no));
        this.neutralButton = button(later, android.R.string.cancel);
    }

    /**
     * Wraps a ClickHandler as a button whose click calls the handler with null, so the handler
     * must not rely on its argument.
     */
    private static DialogButtonInfo button(final ClickHandler handler, final int textResource) {
        return new DialogButtonInfo() {
            @Override
            public final void onClick() {
                handler.handleClick(null);
            }

            @Override
            public final int getTextResource() {
                return textResource;
            }
        };
    }

    /**
     * Gives the same result as getDialogInfo. Each call makes a new wrapper, and both reflect any
     * later change to the fields.
     */
    public final CustomDialogInfo build() {
        return getDialogInfo();
    }

    @Override
    public final CustomDialogInfo getDialogInfo() {
        return new CustomDialogInfo() {
            @Override
            public final String getMessage() {
                return message;
            }

            @Override
            public final DialogButtonInfo getPositiveButton() {
                return positiveButton;
            }

            @Override
            public final DialogButtonInfo getNegativeButton() {
                return negativeButton;
            }

            @Override
            public final DialogButtonInfo getNeutralButton() {
                // Only the three-way question has a neutral button.
                return neutralButton;
            }

            @Override
            public final void onDismiss() {
                if(dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public final void onCancel() {
                if(dialog != null) {
                    dialog.cancel();
                }
            }

            @Override
            public final boolean isCancelable() {
                return true;
            }

            @Override
            public final int getIconResource() {
                return -1;
            }
        };
    }

    @Override
    public final Toast createToast(Activity activity) {
        return null;
    }
}
