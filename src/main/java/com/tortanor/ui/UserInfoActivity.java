/*
 * Hosts the user menu fragment and serves as its top-bar listener, so the fragment can ask the
 * activity to show an exit dialog or open the keyboard on a view. When the application is not
 * ready, onCreate hands off to onApplicationNotReady and builds no layout. With the action-bar
 * navigation flag on, toolbar items are inflated and routed through ActionBarNavigation; activity
 * results reach the fragment first.
 */
package com.tortanor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.teltelin.DrawableRes;
import com.teltelin.LayoutIds;
import com.teltelin.ResMenus;
import com.teltelin.ViewIds;
import com.teltelin.config.FeatureFlags;
import com.teltelin.navigation.ActionBarNavigation;
import com.teltelin.ui.menu.MenuActivity;
import com.teltelin.ui.topbar.TopBarListener;
import com.teltelin.ui.topbar.TopBarSection;
import com.teltelin.ui.topbar.UserMenuFragment;

public class UserInfoActivity extends MenuActivity implements TopBarListener {

	private UserMenuFragment mUserInfoFragment;
	
	@Override
	protected TopBarSection getSectionName() {
		return null;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		// On this path no layout is set and mUserInfoFragment stays null.
		if( !isApplicationReady ) {
			onApplicationNotReady();
			return;
		} else {
			setContentView( LayoutIds.activity_user_info );
			mUserInfoFragment = (UserMenuFragment) getSupportFragmentManager().findFragmentById( ViewIds.user_menu_fragment );
			mUserInfoFragment.setListener(this);			
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater inflater = getMenuInflater();
		
		if( FeatureFlags.isEnabled( "featureEnable_actionBar_navigation_buttons" ) ) {
			inflater.inflate( ResMenus.user_info_menu, menu );
			updateToolbarMenu( menu, ViewIds.menu_profile, DrawableRes.ic_toolbar_profile );
		}
		
		return super.onCreateOptionsMenu( menu );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean handled = false;
		
		if( FeatureFlags.isEnabled( "featureEnable_actionBar_navigation_buttons" ) ) {
			handled = ActionBarNavigation.handleItemSelected( item.getItemId(), this );
		}
				
		// Items ActionBarNavigation leaves unhandled, and every item when the flag is off, fall
		// through to the base class.
		return handled || super.onOptionsItemSelected( item );
	}


	@Override
	public void showExitDialog() {		
		showDialog( 2000 );
	}

	
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {		
		// The base class sees a result only when the fragment reports that it did not handle it.
		if( !mUserInfoFragment.handleActivityResult( requestCode, resultCode, data ) ){
			super.onActivityResult( requestCode, resultCode, data );
		}
	}

	@Override
	public void openKeyboard(View v) {
		// Focus is requested first so the soft keyboard attaches to this view; SHOW_IMPLICIT marks
		// the request as not made directly by the user.
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		
	}


}
