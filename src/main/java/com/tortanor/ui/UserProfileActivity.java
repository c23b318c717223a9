/*
 * Shows one contact's profile and its action-bar menu. In onCreate, initContact builds mContact
 * from the launching intent before anything else runs. buildUI then shows the contact in a contact
 * info fragment: either the one the fragment manager restored, or a new one of the kind chosen by
 * the "new_contact_info_display" flag. Menu items act on mContact directly or through that
 * fragment and ContactActions. For some contacts, a background address-book lookup can later
 * replace mContact and rebuild the fragment through updateUI.
 */
package com.tortanor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.teltelin.AppState;
import com.teltelin.Buddy;
import com.teltelin.BuddyInfo;
import com.teltelin.DrawableRes;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.PhoneType;
import com.teltelin.ResMenus;
import com.teltelin.Strings;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.comm.message.MessageParseException;
import com.teltelin.compat.Platform;
import com.teltelin.config.FeatureFlags;
import com.teltelin.contacts.ContactActions;
import com.teltelin.contacts.DeleteContactListener;
import com.teltelin.loader.ContactLoader;
import com.teltelin.contacts.ContactIdResolver;
import com.teltelin.session.ContactsTable2;
import com.teltelin.session.FavoritesTable;
import com.teltelin.callhistory.CallSource;
import com.teltelin.ui.frag.ContactInfoFragment;
import com.teltelin.ui.frag.ContactInfoFragmentNew;
import com.teltelin.ui.menu.MenuActivity;
import com.teltelin.ui.topbar.LastSeenHandler;
import com.teltelin.ui.topbar.TopBarSection;
import com.teltelin.logging.Logger;

public class UserProfileActivity extends MenuActivity {

	protected Buddy mContact;
	private ContactInfoFragment mContactInfoFragment;
	

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
    	// mContact must be set before super.onCreate, because the overrides setTopMenu and
    	// setActionBar dereference it, as do onResume and the menu callbacks.
    	initContact();
        super.onCreate( savedInstanceState );

        // The application is started only from the NOT_STARTED state; any other state is left as
        // it is.
        if(TeltelinApplication.getInstance().getAppState() == AppState.NOT_STARTED) {
        	TeltelinApplication.getInstance().startApplication();
        }

        buildUI();
    }

    @Override
    protected void onResume() {
    	// The title is reset from the display name on every resume, so a changed name shows when
    	// the user comes back to this screen.
    	getSupportActionBar().setTitle(mContact.getDisplayName());
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
    	if (FeatureFlags.isEnabled("use_action_bar")) {
	        MenuInflater inflater = getMenuInflater();

	        // Contacts in the address book get the full profile menu; all others get the external
	        // one.
	        if (mContact.isInAddressBook()) {
	        	inflater.inflate(ResMenus.contact_profile_menu, menu);
				
			} else {
				inflater.inflate(ResMenus.contact_profile_external_menu, menu);
			}
    	}
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
   	if (FeatureFlags.isEnabled("use_action_bar")) {
    	
	    	if (mContact.isInAddressBook()) {
	    		// Favorites are looked up by device contact id, so the check is made only for
	    		// contacts in the address book.
	    		boolean isFavorite = ((FavoritesTable) TeltelinApplication.getInstance().getDatabase().getDataTable( "Favorites_Table" )).contains( mContact.getDeviceContactId() );
	    		
	    		// The favorite option is hidden when the contact is already a favorite
	    		// or when the favorites section is not shown
	    		
	    		boolean shouldShowFavoritesForContacts = FeatureFlags.isEnabled( "contacts_showFavoritesSection" );
	    		
	    		if( isFavorite || !shouldShowFavoritesForContacts ) {
	    			menu.removeItem(ViewIds.menu_add_favorite);
	    		}
	
	    	}
	    	
	    	// This depends on buildUI having already set mContactInfoFragment.
	    	if( !mContactInfoFragment.canChat() ) {
	    		menu.removeItem( ViewIds.menu_chat );
	    	}
    	}
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

    	// The first four branches report the item as handled; only the last branch returns the
    	// base class's answer.
    	boolean retValue = true;
    	
        if ( item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == ViewIds.menu_add_favorite) {
			
			mContact.addToFavorites();
			if (mContactInfoFragment != null) {
				mContactInfoFragment.update(mContact.isFavorite());
			}
					
		}
        
        else if (item.getItemId() == ViewIds.menu_edit) {
        	mContactInfoFragment.editContact();
		}
        
        else if (item.getItemId() == ViewIds.menu_delete) {
        	
        	// BuddyInfo contacts take the alien delete path. Other contacts go through
        	// ContactActions, whose listener leaves the screen once the delete finishes.
        	if (mContact instanceof BuddyInfo){
        		deleteAlienContact(mContact);
        	}
        	else{
        		ContactActions.deleteContact(
	    				mContact, 
	    				getSupportFragmentManager(),
	    				new DeleteContactListener() {
	    					
	    					@Override
	    					public void onContactDeleted() {
	    						onBackPressed();
	    					}
	    				} );
        	}
		} 
        else {
        	if (item.getItemId() == ViewIds.menu_chat) {
        		// Chat and share run their action here and are still passed on to the base class,
        		// which supplies the return value.
        		mContactInfoFragment.update(mContact.isTeltelinUser());
        		ContactActions.openChat(mContact, this, false);
        	}
        	else if (item.getItemId() == ViewIds.menu_share) {
        		mContactInfoFragment.shareContact();
        	}
        	retValue = super.onOptionsItemSelected(item);
        }
        
        
         
        return retValue;
    }


	protected void buildUI() {

		Logger.debug( "UserProfileActivity:BuildUI" );
		setContentView( LayoutIds.activity_user_profile );

		setTopMenu();
		
		// After recreation the fragment manager restores the fragment in the container, and that
		// instance is reused instead of adding a second one.
		mContactInfoFragment = (ContactInfoFragment) getSupportFragmentManager().findFragmentById(ViewIds.contact_info_container);

		if (mContactInfoFragment == null) {
			if (FeatureFlags.isEnabled( "new_contact_info_display" )) {
				mContactInfoFragment = new ContactInfoFragmentNew(mContact);
			} else {
				mContactInfoFragment = new ContactInfoFragment(mContact);
			}
			getSupportFragmentManager().beginTransaction( )
	 		.add( ViewIds.contact_info_container, mContactInfoFragment )
	 		.commit();
		}
	}
	
	/**
	 * Unlike buildUI, this always replaces the shown fragment with a fresh one built from the current mContact.
	 */
	final void updateUI() {
		if (FeatureFlags.isEnabled( "new_contact_info_display" )) {
			mContactInfoFragment = new ContactInfoFragmentNew(mContact);
		} else {
			mContactInfoFragment = new ContactInfoFragment(mContact);
		}
		getSupportFragmentManager().beginTransaction( )
 		.replace( ViewIds.contact_info_container, mContactInfoFragment )
 		.commit();
		
	}
	
	/** The contact shown, for a details page the system recreated */
	public Buddy getContact() {
		return mContact;
	}

	private void initContact() {
        Intent intent = getIntent();

	    if (intent != null) {
	    	
	    	// A VIEW intent carries a contact URI, and the contact is read from the cursor the
	    	// query returns. startManagingCursor ties that cursor to this activity's lifecycle.
	    	if (intent.getAction() != null && intent.getAction().equals("android.intent.action.VIEW")) {
	    		Cursor cursor = managedQuery(intent.getData(), null, null, null, null);
	    		this.startManagingCursor(cursor);
				mContact = new Buddy(cursor);
				mContact.setDeviceContactId(mContact.getDeviceContactId());
			} 
	    	else {
	    		// The branches below split on this id, with -1 as the default for a missing extra:
	    		// below -1, 0 and up, or exactly -1.
	    		long deviceContactId = intent.getLongExtra( "DeviceContactID", -1);
	    		String strBuddyId = intent.getStringExtra("buddyUserId");
	    		UserId buddyId = null;
	    		try {
	    			// If the id string fails to parse, buddyId stays null and the branches below
	    			// go on as if no id had been sent.
	    			buddyId = strBuddyId != null ? new UserId( strBuddyId ) : null;
	    		} catch (MessageParseException e) {
	    			Logger.error( "UserProfileActivity::initContact failed to parse userID" );
	    		}
	    		
	    		// Ids below -1, e.g. -5, are loaded from ContactLoader and then checked again
	    		// against the device address book on a background thread. The cast in
	    		// updateDeviceIdFromNativeABAsyncTask requires the loaded contact to be a
	    		// BuddyInfo.
	    		if (deviceContactId < -1) {
	    			ContactLoader.load( null, null, deviceContactId);
	        		mContact = ContactLoader.getContact();
	        		updateDeviceIdFromNativeABAsyncTask();
	        		// A contact already in the address book is copied into a new Buddy that keeps
	        		// its device contact id.
	        		if (mContact.isInAddressBook()) {
	        			long deviceContact = mContact.getDeviceContactId();
	        			mContact = mContact.copyTo(new Buddy());
	        			mContact.setDeviceContactId(deviceContact);
	        			Logger.info("UserProfileActivity Alien contact exist in AB "+"userId= "+mContact.getUserId().toString()+" deviceContactId= "+deviceContact);
					}
				}
	    		else if (deviceContactId > -1) {
					if(buddyId != null){
						ContactLoader.load(buddyId, null, deviceContactId);
					}
					else{
						ContactLoader.load( null, null, deviceContactId);
					}
	        		mContact = ContactLoader.getContact();
				}
	    		else if (intent.getBooleanExtra("is_old_buddy", false)){
					String displayName = intent.getStringExtra("DisplayNameKey"); 
					mContact = new Buddy(displayName);
	    		}
		    	else 
		    	{   
					long contactId = ContactIdResolver.resolve(buddyId, intent.getStringExtra("DisplayNameKey") );
					// Membership in "Teltelin_Contacts_Table" chooses BuddyInfo or Buddy. This branch
					// needs a non-null buddyId, which the phone number below also reads.
					mContact = ((ContactsTable2)TeltelinApplication.getInstance().getDatabase().getDataTable( "Teltelin_Contacts_Table" )).contains( buddyId ) ? new BuddyInfo( buddyId ) : new Buddy(buddyId, true);
					
					// A missing display name, or the value "0", is replaced by the DisplayNameKey
					// extra.
					if( mContact.getDisplayName() == null || mContact.getDisplayName().equals( "0" ) ){
						String displayName = intent.getStringExtra("DisplayNameKey"); 						
						mContact.setDisplayName(displayName);
					}
					
					// A resolved id of -1 means no device contact was found, so the user id's
					// phone number is added as a mobile number; any other value becomes the device
					// contact id.
					if(contactId == -1){
						mContact.addPhoneNumber(buddyId.getPhoneNumber(), PhoneType.MOBILE, false, null);
					}else{
						mContact.setDeviceContactId(contactId);
					}
		    	}
			}
		}
	}

	@Override
	protected void setTopMenu() {
		super.setTopMenu();
		
		// The title is always the fixed contact info string. The ic_teltelin_title icon is added
		// only when isTeltelinUser is true and the title-bar flag is on.
		mTitleFragment.setTitle(getResources().getString(Strings.contact_info_title));
		
		if (mContact.isTeltelinUser() && FeatureFlags.isEnabled("featureShow_teltelinIconInTitleBar")) {
			mTitleFragment.setIcon(DrawableRes.ic_teltelin_title );
		}
	}
	
	@Override
	protected void setActionBar() {
		// Up navigation is shown without the home icon, and the bar is titled with the contact's
		// display name.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(mContact.getDisplayName());
		
		mLastSeenHandler = new LastSeenHandler() {
  			
  			@Override
  			public void onLastSeenChanged( final String aLastSeen ) {

  				// The text view is changed on the UI thread through runOnUiThread, whatever thread
  				// delivers the value. A layout without txt_last_seen is skipped by the null check.
  				runOnUiThread(new Runnable() {
  					
  					@Override
  					public void run() {
  						final TextView tv = (TextView)findViewById(ViewIds.txt_last_seen);
  						if( tv != null ) {
  						 tv.setText( aLastSeen );
  						}
  					}
  				});
  			}
  		};
  		
  		// The last-seen value is requested for the contact's user id once the handler is in place
  		// to receive it.
  		mLastSeenHandler.requestLastSeen(mContact.getUserId());
  		
  		super.setActionBar();
	}

	@Override
	protected TopBarSection getSectionName() {
		return TopBarSection.CONTACT_INFO;
	}
	
	private void deleteAlienContact( Buddy buddy ){
		// The only caller passes BuddyInfo contacts. For a hidden-contacts source, the contact's
		// row is removed from the "Teltelin_Contacts_Table" table by device id. The linked contact
		// then receives this contact's source id and is handed to
		// ContactActions.deleteHiddenContact.
		if (((BuddyInfo)buddy).getSource() == CallSource.HIDDEN_CONTACTS ) {
			BuddyInfo buddyInfo = (BuddyInfo) buddy.getLinkedContact();
			long contactId = buddy.getDeviceContactId();
			ContactsTable2 table = (ContactsTable2) TeltelinApplication.getInstance().getDatabase().getDataTable( "Teltelin_Contacts_Table" );
			table.remove( contactId );
			buddyInfo.setSourceId(((BuddyInfo) buddy).getSourceId());
			ContactActions.deleteHiddenContact(buddyInfo, getSupportFragmentManager());
		}
		else {
    		String deleteAlert = TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.delete_alien_confirm);
    		String cancel = TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.delete_alien_cancel);
    		String title = TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.delete_alien_title);
    		String alertMsg= TeltelinApplication.getInstance().getAppContext().getResources().getString(Strings.delete_alien_message);
    		
    		// The dialog cannot be cancelled, so one of its two buttons must close it. Confirming
    		// leaves the screen through onBackPressed; cancelling only closes the dialog.
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(title);
    		builder.setMessage(alertMsg)
    			   .setCancelable(false)
    			   .setPositiveButton(deleteAlert, new DialogInterface.OnClickListener() {
    				   public void onClick(final DialogInterface dialog, final int id) {
    					   onBackPressed();
    				   }
    			   })
    			   .setNegativeButton(cancel,new DialogInterface.OnClickListener() {
    				   public void onClick(final DialogInterface dialog, final int id) {
    				   }
    			   });
    		AlertDialog alert = builder.create();
    		alert.show();
        }
	}
    
	private void updateDeviceIdFromNativeABAsyncTask() {
	    final BuddyInfo buddyInfo = (BuddyInfo) mContact;
	    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
	        @Override
	        protected Void doInBackground(Void... params) {
	            // The address-book lookup runs on a worker thread; onPostExecute then runs on the
	            // main thread, where the UI can be rebuilt.
	            buddyInfo.updateDeviceIdFromNativeAB();
	            return null;
	        }
	            
	        @Override
	        protected void onPostExecute(Void result) {
	            // If the lookup placed the contact in the address book, the contact is copied into
	            // a new Buddy as initContact does, and updateUI replaces the fragment to show it.
	            if (mContact.isInAddressBook()) {
	                long deviceContact = mContact.getDeviceContactId();
	                mContact = mContact.copyTo(new Buddy());
	                mContact.setDeviceContactId(deviceContact);
	                updateUI();
	                Logger.info("UserProfileActivity Alien contact exist in AB "+"userId= "+mContact.getUserId().toString()+" deviceContactId= "+deviceContact);
	            }
	        }
	    };

	    // executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks
	    // instead of waiting on the default serial executor. Plain execute is used where
	    // Platform.SUPPORTS_EXECUTOR is false.
	    if (Platform.SUPPORTS_EXECUTOR) {
	    	task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR);
	    } else {
	    	task.execute();
	    }
	}
}
