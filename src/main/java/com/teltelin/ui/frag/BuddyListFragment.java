/*
 * Shows a sorted, searchable list of contacts for one filter, and handles taps either by opening
 * the contact or by feeding a picking activity. onResume loads contacts through loadContacts into
 * all and sorts them by name, ignoring case. applySearch then copies the matching contacts into
 * shown, which the adapter draws, and each keystroke in the search field reruns applySearch over
 * all. The filter is stored in the fragment arguments, so a page the system rebuilds finds it
 * again in onCreateView.
 */
package com.teltelin.ui.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltelin.Buddy;
import com.teltelin.LayoutIds;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.callhistory.CallSource;
import com.teltelin.contacts.Contact;
import com.teltelin.contacts.ContactActions;
import com.teltelin.session.ContactsTable2;
import com.teltelin.session.FavoritesTable;
import com.teltelin.ui.AvatarView;
import com.teltelin.ui.ListCallback;
import com.teltelin.ui.addressbook.ContactFilter;
import com.teltelin.ui.topbar.TopBarController;
import com.tortanor.ui.ParticipantType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A contacts page: the contacts of its filter, narrowed by the search field. A tap opens the
 * contact, or hands it to the hosting screen when that screen picks contacts.
 */
public class BuddyListFragment extends Fragment {

	/**
	 * Default for pages made with the no-argument constructor and given no arguments.
	 */
	private ContactFilter filter = ContactFilter.ALL_CONTACTS;
	private TopBarController topBarController;
	/**
	 * all holds every loaded contact in name order; shown is the subset that passes the search,
	 * and row positions index into shown.
	 */
	private final List<Buddy> all = new ArrayList<Buddy>();
	private final List<Buddy> shown = new ArrayList<Buddy>();
	/**
	 * Trimmed and lower-cased; an empty value means no narrowing.
	 */
	private String search = "";
	private BaseAdapter adapter;

	public BuddyListFragment() {
	}

	public BuddyListFragment(ContactFilter filter, TopBarController topBarController) {
		this.filter = filter;
		this.topBarController = topBarController;
		Bundle args = new Bundle();
		args.putSerializable("filter", filter);
		setArguments(args);
	}

	/**
	 * The contacts of this page's filter; subclasses of other pages replace this
	 */
	protected List<Buddy> loadContacts() {
		List<Buddy> contacts = new ArrayList<Buddy>();
		// FAVORITES reads the favourites table and MVAS reads the kept contacts of that source.
		// Every other filter reads the device contacts, and TELTELIN_CONTACTS keeps only those who
		// are application users.
		switch (filter) {
		case FAVORITES:
			contacts.addAll(((FavoritesTable) TeltelinApplication.getInstance().getDatabase().getTable("Favorites_Table")).getFavorites());
			break;
		case MVAS:
			contacts.addAll(kept(CallSource.MVAS_CONTACT));
			break;
		default:
			HashMap<Long, Buddy> device = TeltelinApplication.getInstance().getBuddyListManager().getNativeContacts();
			// null until the buddy list has read the address book
			if (device != null) {
				for (Buddy buddy : device.values()) {
					if (filter != ContactFilter.TELTELIN_CONTACTS || buddy.isTeltelinUser()) {
						contacts.add(buddy);
					}
				}
			}
			break;
		}
		return contacts;
	}

	/** Contacts the application keeps apart from the address book, by source */
	protected static List<Buddy> kept(CallSource source) {
		// Asks the contacts table for the contacts of the given source, passing an empty string
		// and true along with it.
		return ((ContactsTable2) TeltelinApplication.getInstance().getDatabase().getTable("Teltelin_Contacts_Table")).getContacts("", true,
				source);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// a page the system recreated with the no-argument constructor gets its filter back from its arguments
		if (getArguments() != null) {
			filter = (ContactFilter) getArguments().getSerializable("filter");
		}
		View root = inflater.inflate(LayoutIds.buddy_list_page, container, false);
		ListView list = (ListView) root.findViewById(ViewIds.buddy_list);
		list.setEmptyView(root.findViewById(ViewIds.buddy_list_empty));
		adapter = new Adapter(inflater);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onContactClicked(shown.get(position));
			}
		});
		final EditText searchField = (EditText) root.findViewById(ViewIds.buddy_list_search);
		searchField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topBarController != null) {
					topBarController.openKeyboard(searchField);
				}
			}
		});
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed and lower-cased once here, so applySearch can compare it with
				// lower-cased names.
				search = s.toString().trim().toLowerCase();
				applySearch();
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		all.clear();
		all.addAll(loadContacts());
		// A contact with no display name sorts as the empty string, which puts it ahead of named
		// ones.
		Collections.sort(all, new Comparator<Buddy>() {
			@Override
			public int compare(Buddy a, Buddy b) {
				return name(a).compareToIgnoreCase(name(b));
			}
		});
		applySearch();
	}

	static String name(Buddy buddy) {
		return buddy.getDisplayName() == null ? "" : buddy.getDisplayName();
	}

	final void applySearch() {
		shown.clear();
		for (Buddy buddy : all) {
			String number = buddy.getPhoneNumber();
			// Matches on the lower-cased name or on the raw phone number; for example, "ann" shows
			// "Joanna", and "555" shows any contact whose number contains 555.
			if (search.length() == 0 || name(buddy).toLowerCase().contains(search) || (number != null && number.contains(search))) {
				shown.add(buddy);
			}
		}
		// Before onCreateView builds the adapter, only shown is filled.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	final void onContactClicked(Buddy buddy) {
		Activity activity = getActivity();
		// An activity that implements BuddyPickerListener turns taps into picking. While it is
		// enabled, the tap toggles the contact and the rows are redrawn to show the selection.
		// While it is not, the tapped contact is returned as the single result and the activity
		// closes. Any other activity opens the contact.
		if (activity instanceof BuddyPickerListener) {
			BuddyPickerListener picker = (BuddyPickerListener) activity;
			if (picker.isEnabled()) {
				picker.onItemSelected(buddy);
				picker.onSelectionChanged();
				adapter.notifyDataSetChanged();
			} else {
				returnPicked(activity, buddy);
			}
		} else {
			ContactActions.openContact(buddy, activity);
		}
	}

	/**
	 * A screen that picks one contact returns the tapped one: its user id (or number) as
	 * "buddyUserId" and the contact alone under "multiple_contact".
	 */
	private static void returnPicked(Activity activity, Buddy buddy) {
		Contact contact = new Contact();
		contact.userId = buddy.getUserId();
		contact.name = buddy.getDisplayName();
		contact.address = buddy.getPhoneNumber();
		ArrayList<Contact> picked = new ArrayList<Contact>();
		picked.add(contact);
		Intent result = new Intent();
		result.putExtra("buddyUserId", buddy.getUserId() != null ? buddy.getUserId().toString() : buddy.getPhoneNumber());
		result.putParcelableArrayListExtra("multiple_contact", picked);
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}

	public ListCallback<Buddy> getListCallback() {
		return new ListCallback<Buddy>() {
			@Override
			public List<Buddy> getItems() {
				// Returns a copy of the filtered rows, so callers cannot change what the adapter
				// draws.
				return new ArrayList<Buddy>(shown);
			}

			@Override
			public void refresh() {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public ParticipantType getParticipantType(List<Buddy> selected) {
				// Counts the application users in the selection. An empty selection gives NO, no
				// users gives SMS, all users gives CHAT and a mix gives CHAT_SMS; for example, 3
				// selected with 1 user gives CHAT_SMS_PARTICIPENT.
				int users = 0;
				for (Buddy buddy : selected) {
					if (buddy.isTeltelinUser()) {
						users++;
					}
				}
				if (selected.isEmpty()) {
					return ParticipantType.NO_PARTICIPENT;
				}
				if (users == 0) {
					return ParticipantType.SMS_PARTICIPENT;
				}
				return users == selected.size() ? ParticipantType.CHAT_PARTICIPENT : ParticipantType.CHAT_SMS_PARTICIPENT;
			}
		};
	}

	private final class Adapter extends BaseAdapter {

		private final LayoutInflater inflater;

		Adapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Buddy getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the list offers one.
			View view = convertView != null ? convertView : inflater.inflate(LayoutIds.buddy_list_row, parent, false);
			Buddy buddy = shown.get(position);
			((AvatarView) view.findViewById(ViewIds.buddy_row_avatar)).setContact(true, buddy, false);
			((TextView) view.findViewById(ViewIds.buddy_row_name)).setText(name(buddy));
			((TextView) view.findViewById(ViewIds.buddy_row_number)).setText(buddy.getPhoneNumber());
			Activity activity = getActivity();
			// Rows that the picking activity reports as selected are drawn activated; outside a
			// picker, no row is.
			view.setActivated(activity instanceof BuddyPickerListener && ((BuddyPickerListener) activity).isSelected(buddy));
			return view;
		}
	}
}
