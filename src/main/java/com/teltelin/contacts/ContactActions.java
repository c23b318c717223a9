package com.teltelin.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.teltelin.Buddy;
import com.teltelin.BuddyInfo;
import com.teltelin.CallManager;
import com.teltelin.Contact;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.chat.ChatStateHelper;
import com.teltelin.logging.Logger;
import com.teltelin.session.ContactsTable2;
import com.teltelin.session.FavoritesTable;
import com.teltelin.ui.widget.AlertDialogCallback;
import com.teltelin.ui.widget.BaseAlertDialogFragment;
import com.tortanor.ui.CallProcessingActivity;
import com.tortanor.ui.TimeLineActivity;
import com.tortanor.ui.UserProfileActivity;

/**
 * What the screens do with a contact: open its profile or chat, call it, delete it. The newTask
 * flags start the screen as a new task, for callers outside an activity stack.
 */
public final class ContactActions {

	private ContactActions() {
	}

	static Intent profileIntent(Context context, Contact contact) {
		Intent intent = new Intent(context, UserProfileActivity.class);
		if (contact.getUserId() != null) {
			intent.putExtra("buddyUserId", contact.getUserId().toString());
		}
		if (contact instanceof Buddy) {
			intent.putExtra("DeviceContactID", ((Buddy) contact).getContactId());
		}
		intent.putExtra("DisplayNameKey", contact.getDisplayName());
		return intent;
	}

	private static void start(Context context, Intent intent, boolean newTask) {
		if (newTask || !(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void openContact(Buddy contact, Activity activity, boolean newTask) {
		start(activity, profileIntent(activity, contact), newTask);
	}

	public static void openContact(Buddy contact, Activity activity) {
		openContact(contact, activity, false);
	}

	public static void openContact(UserId userId) {
		Context context = TeltelinApplication.getInstance().getAppContext();
		start(context, profileIntent(context, new Buddy(userId)), true);
	}

	public static void showContactDetails(UserId userId) {
		openContact(userId);
	}

	/**
	 * The device address book's own screen for a device contact, else the profile screen
	 */
	public static void viewContact(Buddy contact, Activity activity) {
		if (contact.getContactId() >= 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getContactId()));
			activity.startActivity(intent);
		} else {
			openContact(contact, activity);
		}
	}

	/**
	 * A menu of what can be done with the contact: call the number, write, or open the profile
	 */
	public static void showContactOptions(final Buddy contact, Object eventData, final Activity activity, final String number,
			FragmentManager manager) {
		String[] items = { activity.getString(Strings.contact_option_call), activity.getString(Strings.contact_option_message),
				activity.getString(Strings.contact_option_open) };
		new AlertDialog.Builder(activity).setTitle(contact.getDisplayName()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					callNumber(contact, contact.getUserId() == null ? TServiceId.EfringOut : contact.getUserId().getServiceId(), activity,
							number, null);
				} else if (which == 1) {
					openChat(contact, activity, false);
				} else {
					openContact(contact, activity);
				}
			}
		}).show();
	}

	/**
	 * Calls the contact: an application user through its own service, anyone else on its number
	 */
	public static void callContact(Buddy contact, Activity activity, boolean newTask) {
		UserId userId = contact.getUserId();
		if (userId != null) {
			startCall(activity, userId, contact.getDisplayName(), newTask);
		} else {
			callNumber(contact, TServiceId.EfringOut, activity, contact.getNumber(), null);
		}
	}

	/**
	 * Calls the contact on the given service, showing name as the callee
	 */
	public static void callContact(Buddy contact, TServiceId service, Activity activity, String name, FragmentManager manager) {
		UserId userId = contact.getUserId() != null ? contact.getUserId() : new UserId(contact.getNumber(), service);
		startCall(activity, new UserId(userId.getId(), service), name, false);
	}

	/**
	 * False when there is no number to call
	 */
	public static boolean callNumber(Buddy contact, TServiceId service, Activity activity, String number, FragmentManager manager) {
		if (TextUtils.isEmpty(number)) {
			Logger.warn("ContactActions:callNumber no number for " + contact);
			return false;
		}
		startCall(activity, new UserId(number, service), contact == null ? number : contact.getDisplayName(), false);
		return true;
	}

	public static void callOut(Buddy contact, FragmentManager manager, Activity activity) {
		callNumber(contact, TServiceId.EfringOut, activity, contact.getNumber(), manager);
	}

	/**
	 * Starts the call the contact picked for a dial pad action, on the given service
	 */
	public static void startContactAction(Buddy contact, TServiceId service, Activity activity, String number, FragmentManager manager) {
		if (contact.getUserId() != null) {
			callContact(contact, service, activity, contact.getDisplayName(), manager);
		} else {
			callNumber(contact, service, activity, number, manager);
		}
	}

	/**
	 * The call manager places the call from the call processing screen
	 */
	static void startCall(Context context, UserId callee, String displayName, boolean newTask) {
		CallManager manager = TeltelinApplication.getInstance().getCallLogManager();
		manager.setPendingCallee(callee);
		Intent intent = new Intent(context, CallProcessingActivity.class);
		intent.putExtra(CallProcessingActivity.KEY_CONTACT_DISPLAY_NAME, displayName);
		start(context, intent, newTask);
	}

	public static void messageContact(Buddy contact, Activity activity, boolean newTask) {
		openChat(contact, activity, newTask);
	}

	public static void openChat(Contact contact, Activity activity, boolean newTask) {
		Intent intent = new Intent(activity, TimeLineActivity.class);
		UserId user = contact.getUserId();
		if (contact instanceof Buddy && !((Buddy) contact).isTeltelinUser() && !TextUtils.isEmpty(((Buddy) contact).getNumber())) {
			// a contact who isn't an application user is texted at his number
			user = new UserId(((Buddy) contact).getNumber(), TServiceId.EfringOut);
			intent.putExtra(ChatStateHelper.SERVICE, (int) user.getServiceId().getCode());
		}
		if (user == null) {
			Logger.warn("ContactActions:openChat no user id or number for " + contact);
			return;
		}
		intent.putExtra("buddyUserId", user.toString());
		intent.putExtra("DisplayNameKey", contact.getDisplayName());
		start(activity, intent, newTask);
	}

	/**
	 * After the user confirms, removes the contact from the device address book, the favorites
	 * and the application's contacts, then tells the listener
	 */
	public static void deleteContact(final Buddy contact, FragmentManager manager, final DeleteContactListener listener) {
		confirm(contact, manager, new Runnable() {
			@Override
			public void run() {
				long contactId = contact.getContactId();
				if (contactId >= 0) {
					TeltelinApplication.getInstance().getAppContext().getContentResolver()
							.delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), null, null);
					((FavoritesTable) TeltelinApplication.getInstance().getDatabase().getTable("Favorites_Table")).remove(contactId);
				}
				contactsTable().deleteContact(contactId);
				listener.onContactDeleted();
			}
		});
	}

	/**
	 * After the user confirms, removes a contact the application keeps apart from the address book
	 */
	public static void deleteHiddenContact(final BuddyInfo contact, FragmentManager manager) {
		confirm(contact, manager, new Runnable() {
			@Override
			public void run() {
				contactsTable().deleteContact(contact.getContactId());
			}
		});
	}

	private static ContactsTable2 contactsTable() {
		return (ContactsTable2) TeltelinApplication.getInstance().getDatabase().getTable("Teltelin_Contacts_Table");
	}

	private static void confirm(Buddy contact, FragmentManager manager, final Runnable delete) {
		BaseAlertDialogFragment dialog = BaseAlertDialogFragment.newInstance(Strings.delete_contact_title);
		dialog.setMessage(TeltelinApplication.getInstance().getAppContext().getString(Strings.delete_contact_message, contact.getDisplayName()));
		BaseAlertDialogFragment.setCallback(new AlertDialogCallback() {
			@Override
			public void onPositiveClick() {
				delete.run();
			}
		});
		dialog.show(manager, "delete_contact");
	}
}
