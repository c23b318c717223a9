/*
 * Shows an alert dialog with a text field, titled with the buddy's display name. Only a buddy with
 * a user id gets a send button; otherwise the dialog shows a note and can only be cancelled.
 */
package com.teltelin.ui.callscreens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.EditText;

import com.teltelin.Buddy;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;

/**
 * Writes a chat message to the person on the call without leaving the call screen
 */
public class NewTextDialogFragment extends DialogFragment {

	private final Buddy buddy;

	public NewTextDialogFragment() {
		// A fragment the system recreates through this constructor has no buddy, so it gets the
		// no-recipient dialog.
		this(null);
	}

	public NewTextDialogFragment(Buddy buddy) {
		this.buddy = buddy;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText text = new EditText(getActivity());
		String name = buddy == null ? null : buddy.getDisplayName();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(name).setView(text)
				.setNegativeButton(android.R.string.cancel, null);
		if (buddy != null && buddy.getUserId() != null) {
			builder.setPositiveButton(Strings.new_text_send, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The text is trimmed, so a blank or whitespace-only message is never sent.
					String message = text.getText().toString().trim();
					if (!TextUtils.isEmpty(message)) {
						TeltelinApplication.getInstance().getMessageManager().sendMessage(buddy.getUserId(), message);
					}
				}
			});
		} else {
			builder.setMessage(Strings.new_text_no_recipient);
		}
		return builder.create();
	}
}
