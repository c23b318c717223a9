/*
 * Lets the user pick contacts from a buddy list fragment and, when multi-select is active, returns
 * them to the caller as a result. onCreate reads the requested action from the intent, may swap in
 * a remote address book fragment and sets up a MultiSelectManager that drives the spinner and
 * options menu. Taps arrive through onItemSelected, which resolves the app-user contact and either
 * starts multi-select or toggles it. Every selection change refreshes a participant counter, which
 * doubles as the done button, and done turns the selected buddies into Contact objects for the
 * result intent.
 */
package com.tortanor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelin.Buddy;
import com.teltelin.ContactFactory;
import com.teltelin.LayoutIds;
import com.teltelin.ResMenus;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.config.FeatureFlags;
import com.teltelin.contacts.Contact;
import com.teltelin.ui.MultiSelectListener;
import com.teltelin.ui.ListCallback;
import com.teltelin.ui.MultiSelectManager;
import com.teltelin.ui.SelectionAdapter;
import com.teltelin.ui.frag.BuddyListFragment;
import com.teltelin.ui.frag.BuddyListRemoteAddressBookFragment;
import com.teltelin.ui.frag.BuddyPickerListener;
import com.teltelin.ui.menu.SpinnerActivity;
import com.teltelin.ui.topbar.TopBarMode;
import com.teltelin.ui.topbar.TopBarSection;
import com.teltelin.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class SelectContactActivity extends SpinnerActivity implements BuddyPickerListener, MultiSelectListener<Buddy> {

			
	private BuddyListFragment mFragment;
	private ContactAction mSelectContactType;
	private TextView mTotalParticipants;
	/**
	 * Upper limit on the combined count of newly picked and already selected participants, checked
	 * in onOptionsItemSelected and shown by updateTotal.
	 */
	private final int mMaxParticipants = FeatureFlags.getInt("groupChat_maxParticipants");
	private final boolean mIsGroupChatsEnabled = FeatureFlags.getBoolean("featureEnable_groupChat");
	
	/**
	 * Count of contacts the caller had already selected; it is added to every total, so a group
	 * that already has some members leaves fewer free slots.
	 */
	private int mAlreadySelected;
	private MultiSelectManager<Buddy> mMultiSelectManager;
	
	/**
	 * Starts from the feature flag but is narrowed in onCreate to true only for the NEW_MESSAGE
	 * action.
	 */
	private boolean mMultiplePicker = FeatureFlags.getBoolean("featureEnable_multiplePickerMode");
	
	public ContactAction getSelectContactType() {
		return mSelectContactType;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the application is not ready, none of the setup below runs, so the multi-select
		// manager and fragment stay null.
		if (!isApplicationReady) {
			onApplicationNotReady();
		}
		else {
			
			mMultiSelectManager = new MultiSelectManager<Buddy>(this, this);
			mMultiSelectManager.setTitleResId(mIsGroupChatsEnabled ? Strings.multiSelectTitleGroupChat : Strings.multiSelectTitle);
			
			setContentView(LayoutIds.selectContactActivity);
			// An empty or missing type falls back to NONE, which also keeps multi-pick off; a
			// non-empty name that matches no ContactAction constant makes valueOf throw
			// IllegalArgumentException.
			String selectContactActionName = getIntent().getExtras().getString("selectContactType");
			if (TextUtils.isEmpty(selectContactActionName)) {
				Logger.debug("SelectContactActivity:: you shold not achive this case - add extra INTENT_CONTACT_SELECT_TYPE to the SelectContactActivity intent ");
				mSelectContactType = ContactAction.NONE;
			} else {
				mSelectContactType = ContactAction.valueOf(selectContactActionName);
				mMultiplePicker = mMultiplePicker && ContactAction.NEW_MESSAGE.equals(mSelectContactType);
			}
			
			boolean selectContactFromRemoteAB = getIntent().getExtras().getBoolean("selectContactFromRemoteAB");
			
			
						
			FragmentManager fm = getSupportFragmentManager();
			if (selectContactFromRemoteAB) {
				BuddyListRemoteAddressBookFragment bl = new BuddyListRemoteAddressBookFragment();
				fm.beginTransaction().replace(ViewIds.buddyListFragment, bl).commit();
				// Running the pending transaction right away lets findFragmentById below return
				// the new remote fragment rather than the one from the layout.
				fm.executePendingTransactions();
			}
					
			// The list callback handed to the multi-select manager comes from whichever fragment
			// is found here.
			mFragment = (BuddyListFragment) fm.findFragmentById(ViewIds.buddyListFragment);
			
			mTitleFragment.setTitle(getString(Strings.selectContactTitle));
			mTitleFragment.setMode(TopBarMode.DISABLED);
							
			mTitleFragment.refresh();
			
			
			// The counter baseline and the bare spinner are only needed when multi-pick and group
			// chats are both on.
			if (!mMultiplePicker || !mIsGroupChatsEnabled){
				return;
			}
			
			List<?> alreadySelected = (List<?>) getIntent().getSerializableExtra("selectedContacts");
			mAlreadySelected = alreadySelected == null ? 0 : alreadySelected.size();
			
			// The spinner is turned into a plain, non-interactive label that shows the selection
			// title while multi-select runs.
			mSpinner.setEnabled(false);
			mSpinner.setBackground(null);
			mSpinner.setPadding(0, 0, 0, 0); // the removed background's room for its arrow goes too
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean createdMenu;
		// The menu is rebuilt through supportInvalidateOptionsMenu whenever multi-select starts or
		// finishes, so this branch follows the manager's state.
		if (mMultiSelectManager.isActive()){
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(ResMenus.multiSelectMenu, menu);
			menu.removeItem(ViewIds.menu_delete_selected); // a picker deletes nothing
			
			if (mIsGroupChatsEnabled) {
				// the participants counter acts as the done button
				final MenuItem item = menu.findItem(ViewIds.menuDone).setActionView(LayoutIds.participantsCounter);
				mTotalParticipants = (TextView) item.getActionView();
				mTotalParticipants.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						onOptionsItemSelected(item);
					}
				});
				
				// Fills the counter as soon as it exists; before this the field is null and
				// updateTotal does nothing.
				updateTotal();
			}
			
			createdMenu = true;
		}
		else{
			createdMenu = super.onCreateOptionsMenu(menu);
		}
			
		return createdMenu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		List<Buddy> selected = mMultiSelectManager.getSelectedItems();
		// Done with an empty selection falls through to the superclass.
		if (item.getItemId() == ViewIds.menuDone && !selected.isEmpty()){
			
			
			// Example: 3 picked plus 2 already selected against a limit of 4 gives 5 > 4, so only
			// a toast appears and the activity stays open.
			if (selected.size() + mAlreadySelected > mMaxParticipants){
				String msg = getString(Strings.maxParticipantsExceeded, mMaxParticipants);
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				handled = true;
			}
			else{
				ArrayList<Contact> selectedContacts = new ArrayList<Contact>(selected.size());
				for(Buddy buddy : selected){
					Contact contact = new Contact();
					contact.userId = buddy.getUserId();
					contact.name = buddy.getName();
					contact.details = buddy.getContactDetails();
					// Details are loaded on demand; a buddy whose details still cannot be found is
					// left out of the result without notice.
					if (contact.details == null){
						buddy.loadContactDetails(buddy.getUserId());
						contact.details = buddy.getContactDetails();
						if (contact.details == null){
							continue;
						}
					}
					
					contact.address = contact.details.getAddress();
					contact.status = buddy.getStatus();
					selectedContacts.add(contact);
				}
				// The selection is read before stopping, because stop ends multi-select and the
				// result is built from the list fetched above.
				mMultiSelectManager.stop();
				Intent intent = new Intent();
				
				intent.putParcelableArrayListExtra("multiple_contact", selectedContacts);
				
				setResult(RESULT_OK, intent);
				finish();
				handled = true;
			}
		}
		else{
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	public void onBackPressed() {
		// Leaving with multi-select still active ends it before the usual back handling.
		if (mMultiSelectManager.isActive()){
			mMultiSelectManager.stop();
		}
		
		super.onBackPressed();
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key is consumed here, so super only sees other keys.
		return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyUp(keyCode, event);
		
	}
	
	@Override
	public void onMultiSelectStarted(SelectionAdapter adapter) {
		
		mSpinner.setVisibility(View.VISIBLE);
		// The spinner only gets an adapter while multi-select runs, so initSpinnerAdapterItems
		// below adds nothing.
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(mMultiSelectManager);
		
		// Rebuilds the menu so onCreateOptionsMenu switches to the multi-select menu.
		supportInvalidateOptionsMenu();

	}
	
	@Override
	public void onMultiSelectFinished() {
		mSpinner.setVisibility(View.INVISIBLE);
		supportInvalidateOptionsMenu();
	}	
	
	@Override
	protected void initSpinnerAdapterItems() {}
	
	@Override
	public ListCallback<Buddy> getListCallback(){
		return mFragment.getListCallback();
	}
	
	@Override
	public void setSelectedNavigationItem(int position) {
		mSpinner.setSelection(position);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Do nothing

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing

	}

	@Override
	protected int getCurrentNavigationPosition() {
		// Returns -1 instead of a spinner position.
		return -1;
	}

	@Override
	protected boolean isShowSpinner() {
		// Ties spinner visibility in the superclass to whether multi-select is active.
		return mMultiSelectManager.isActive();
	}
	
	@Override
	protected TopBarSection getSectionName() {
		return TopBarSection.CALLS;
		
	}
	
	@Override
	public void onItemSelected(Buddy buddy) {
		
			
			if (buddy.getUserId() == null) {
				return; // a contact who is no app user can't be in a group
			}
			// The device contact marked as this user (the list's own row, so a second tap toggles it)
			// takes precedence over the tapped item. A new contact is created only when none is.
			Buddy teltelinBuddy = Buddy.getAppUserContact(buddy.getUserId().getId());
			if(teltelinBuddy == null) {
				teltelinBuddy = ContactFactory.createContact(buddy.getUserId()); // no device contact is this user
			}
			
			
			// Guarantees the contact details that the done handler reads first.
			if (teltelinBuddy.getContactDetails() == null){
				teltelinBuddy.createContactDetails(buddy.getUserId(), null);
			}
			
			// A tap during multi-select toggles the contact; the first tap with multi-pick on
			// starts multi-select with that contact preselected, and with multi-pick off a tap
			// only prepares the contact.
			if (mMultiSelectManager.isActive()){
				mMultiSelectManager.toggleItem(teltelinBuddy);
			}
			else if (mMultiplePicker){
				mMultiSelectManager.startMultiSelect(mMaxParticipants, teltelinBuddy);
			}
			
			updateTotal();
	}

	@Override
	public boolean isSelected(Buddy item) {
		return mMultiSelectManager.isSelected(item);
	}

	@Override
	public boolean isEnabled() {
		return mMultiplePicker;
	}
	
	@Override
	public void onSelectionChanged() {
		updateTotal();
	}

	/**
	 * Refreshes the counter and ends multi-select once the last item has been deselected.
	 */
	private void updateTotal(){
		if (mTotalParticipants != null){
			int total = mMultiSelectManager.getSelectedItems().size();
			if (total == 0 && mMultiSelectManager.isActive()){
				mMultiSelectManager.stop();
			}
			
			// Example: 2 picked, 1 already selected and a limit of 5 format the label with 3 and
			// 5.
			String label = getString(Strings.participantsCount, total+mAlreadySelected, mMaxParticipants);
			mTotalParticipants.setText(label);
		}
	}
}
