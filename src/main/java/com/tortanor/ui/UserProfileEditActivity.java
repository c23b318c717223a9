/*
 * Reuses the contact profile screen for editing the contact. buildUI puts a
 * ContactInfoEditFragment for mContact into the same container, and the options menu is the edit
 * menu alone, with none of the parent's items or preparation.
 */
package com.tortanor.ui;

import android.view.Menu;
import android.view.MenuInflater;

import com.teltelin.LayoutIds;
import com.teltelin.ResMenus;
import com.teltelin.ViewIds;
import com.teltelin.ui.frag.ContactInfoEditFragment;
import com.teltelin.logging.Logger;

public class UserProfileEditActivity extends UserProfileActivity {
	
	private ContactInfoEditFragment mContactInfoEditFragment;
	
	protected void buildUI() {

		Logger.debug( "UserProfileActivity:BuildUI" );
		setContentView( LayoutIds.activity_user_profile );

        setTopMenu();
        
		// The fragment is tagged with its class name, so after recreation the restored instance is
		// found by that tag and reused instead of being added again.
		mContactInfoEditFragment = (ContactInfoEditFragment) getSupportFragmentManager().findFragmentByTag( ContactInfoEditFragment.class.getName() );
		
		if (mContactInfoEditFragment == null) {
			mContactInfoEditFragment = new ContactInfoEditFragment(mContact);
			getSupportFragmentManager().beginTransaction( )
			.add( ViewIds.contact_info_container, mContactInfoEditFragment, ContactInfoEditFragment.class.getName() )
	 		.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
        MenuInflater inflater = getMenuInflater();
        
        inflater.inflate( ResMenus.contact_edit_menu, menu );

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The edit menu has none of the parent's items to prepare, nor its contact fragment.
		return true;
	}
}
