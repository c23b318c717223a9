package com.teltelin.ui.frag;

import com.teltelin.Buddy;
import com.teltelin.LayoutIds;

/**
 * The contact details in the newer form (new_contact_info_display): a large picture above them
 */
public class ContactInfoFragmentNew extends ContactInfoFragment {

	public ContactInfoFragmentNew() {
	}

	public ContactInfoFragmentNew(Buddy contact) {
		super(contact);
	}

	@Override
	protected int getLayoutId() {
		return LayoutIds.contact_info_page_new;
	}
}
