package com.teltelin.ui.frag;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltelin.Buddy;
import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.tortanor.ui.UserProfileActivity;

/**
 * Edits a contact's name and number; saving hands them to the device address book's editor,
 * which updates a device contact or adds a new one
 */
public class ContactInfoEditFragment extends Fragment {

	private Buddy contact;

	/** Made by the system when it recreates the edit screen; the contact then comes from that screen */
	public ContactInfoEditFragment() {
	}

	public ContactInfoEditFragment(Buddy contact) {
		this.contact = contact;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contact == null) {
			contact = ((UserProfileActivity) getActivity()).getContact();
		}
		View root = inflater.inflate(LayoutIds.contact_edit_page, container, false);
		final EditText name = (EditText) root.findViewById(ViewIds.contact_edit_name);
		final EditText number = (EditText) root.findViewById(ViewIds.contact_edit_number);
		name.setText(contact.getDisplayName());
		number.setText(contact.getPhoneNumber());
		root.findViewById(ViewIds.contact_edit_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(name.getText().toString(), number.getText().toString());
			}
		});
		return root;
	}

	final void save(String name, String number) {
		Intent intent;
		if (contact.getContactId() >= 0) {
			intent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getContactId()));
		} else {
			intent = new Intent(ContactsContract.Intents.Insert.ACTION);
			intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		}
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		startActivity(intent);
		getActivity().finish();
	}
}
