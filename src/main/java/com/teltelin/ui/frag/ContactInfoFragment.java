package com.teltelin.ui.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.Buddy;
import com.teltelin.ContactField;
import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.config.FeatureFlags;
import com.teltelin.contacts.ContactActions;
import com.teltelin.ui.AvatarView;
import com.tortanor.ui.UserProfileActivity;
import com.tortanor.ui.UserProfileEditActivity;

/**
 * A contact's details: picture, name, user id and numbers; a tap on a number calls it, the
 * buttons call or write the contact
 */
public class ContactInfoFragment extends Fragment {

	protected Buddy contact;
	private View root;

	/** Made by the system when it recreates the profile screen; the contact then comes from that screen */
	public ContactInfoFragment() {
	}

	public ContactInfoFragment(Buddy contact) {
		this.contact = contact;
	}

	protected int getLayoutId() {
		return LayoutIds.contact_info_page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contact == null) {
			contact = ((UserProfileActivity) getActivity()).getContact();
		}
		root = inflater.inflate(getLayoutId(), container, false);
		root.findViewById(ViewIds.contact_info_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactActions.callContact(contact, getActivity(), false);
			}
		});
		root.findViewById(ViewIds.contact_info_chat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactActions.openChat(contact, getActivity(), false);
			}
		});
		update(contact.isTeltelinUser());
		return root;
	}

	/** Chat needs an application user, or texting by SMS and the contact's number */
	public boolean canChat() {
		return contact.isTeltelinUser() && contact.getUserId() != null
				|| FeatureFlags.isEnabled("featureEnable_SMSText") && !TextUtils.isEmpty(contact.getNumber());
	}

	/**
	 * Draws the details again; the flag is unused by this form, which reads the contact itself
	 */
	public void update(boolean changed) {
		if (root == null) {
			return;
		}
		((AvatarView) root.findViewById(ViewIds.contact_info_avatar)).setContact(true, contact, false);
		((TextView) root.findViewById(ViewIds.contact_info_name)).setText(contact.getDisplayName());
		((TextView) root.findViewById(ViewIds.contact_info_user_id)).setText(contact.getUserId() == null ? "" : contact.getUserId().getId());
		root.findViewById(ViewIds.contact_info_chat).setVisibility(canChat() ? View.VISIBLE : View.GONE);
		LinearLayout numbers = (LinearLayout) root.findViewById(ViewIds.contact_info_numbers);
		numbers.removeAllViews();
		for (final ContactField field : contact.getContactFields()) {
			TextView number = new TextView(getActivity());
			number.setText(field.label == null ? field.value : field.label + ": " + field.value);
			number.setPadding(0, 12, 0, 12);
			number.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContactActions.callNumber(contact, com.teltelin.TServiceId.EfringOut, getActivity(), field.value, getFragmentManager());
				}
			});
			numbers.addView(number);
		}
	}

	public void editContact() {
		Intent intent = new Intent(getActivity(), UserProfileEditActivity.class);
		intent.putExtras(getActivity().getIntent());
		startActivity(intent);
	}

	/** Sends the contact as a vCard through any application that takes one */
	public void shareContact() {
		StringBuilder card = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\nFN:").append(contact.getDisplayName()).append('\n');
		for (ContactField field : contact.getContactFields()) {
			card.append("TEL:").append(field.value).append('\n');
		}
		card.append("END:VCARD\n");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/x-vcard");
		intent.putExtra(Intent.EXTRA_TEXT, card.toString());
		startActivity(Intent.createChooser(intent, contact.getDisplayName()));
	}
}
