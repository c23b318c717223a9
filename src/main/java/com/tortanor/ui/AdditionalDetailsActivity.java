/*
 * Screen listing the signed-in user's profile details. Each onResume shows a progress dialog and
 * enqueues a FullProfileRequest. The callback either shows the error message in a dialog or fills
 * the ListView through updateList, dismissing the progress dialog in both cases. It does no UI
 * work once the activity is finishing.
 */
package com.tortanor.ui;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.callhistory.CallHistoryEntry;
import com.teltelin.contacts.ContactData;
import com.teltelin.contacts.FullProfile;
import com.teltelin.contacts.request.FullProfileCallback;
import com.teltelin.contacts.request.FullProfileRequest;
import com.teltelin.contacts.request.RequestQueue;
import com.teltelin.logging.Logger;
import com.teltelin.ui.list.ListItemAdapter;
import com.teltelin.ui.list.ListItemBinder;
import com.teltelin.ui.menu.MenuActivity;
import com.teltelin.ui.topbar.TopBarSection;

import java.util.LinkedList;
import java.util.List;

public class AdditionalDetailsActivity extends MenuActivity
{
	private ListView mList;	
	private DialogFragment mProgress;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// When the application is not ready, the layout is never set and init is skipped, so mList
		// stays null.
		if( !isApplicationReady )
		{
			onApplicationNotReady();
			return;
		}

		// The layout must be set before init, because findViewById looks up detailsList within it.
		setContentView( LayoutIds.additionalDetails );
		init();
	}

	@Override
	protected void setActionBar()
	{
		super.setActionBar();

		getSupportActionBar().setDisplayHomeAsUpEnabled( true );
	}

	@Override
    protected void onResume()
    {
        super.onResume();
        
		final SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
		// A new dialog is created on every resume and replaces mProgress.
		showWaitDialog();

		// request the full profile, then fill the list
		RequestQueue.enqueue( new FullProfileRequest( 
		new FullProfileCallback()
			{
        	    @Override
        	    public void onError( int errorNumber, String message )
        	    {
        	    	// isFinishing keeps the callback from showing dialogs or touching views after
        	    	// the activity is closing.
        	    	if( !isFinishing() )
        	    	{
        	    		dismissWaitDialog();
        	    		new MessageDialogFragment( AdditionalDetailsActivity.this, message ).show( getSupportFragmentManager(), "dialogGetMyFullProfileFailed" );
        	    	}
        	    }
            
        	    @Override
        	    public void onResult( final FullProfile user )
        	    {
        	    	if( !isFinishing() )
        	    	{
                        // A null profile leaves the list as it was, but the dialog is still
                        // dismissed.
                        updateList( preferences, user );
                        dismissWaitDialog();
        	    	}
        	    }
        	}));
    }
	
	/**
	 * Builds seven label/value rows, falling back to stored values for missing parts. With no
	 * profile, the name is null and the user id comes from the USER_ID preference. With no
	 * ContactData for the stored device_id, the device id is that preference and the model is
	 * Build.MODEL.
	 */
	protected void updateList( SharedPreferences preferences, FullProfile user )
    {
		if( user != null )
    	{        		
    		final String deviceID = preferences.getString( "device_id", null );
    		
    		ContactData userData = user.getContactData( deviceID );
                
    		CallHistoryEntry profile = user.getProfile();
    		
    		List<ListItemBinder> items = new LinkedList<ListItemBinder>();
    		
    		items.add( new TextPairItem( getString( Strings.nameLabel ), profile == null ? null : profile.remoteName ));
			items.add( new TextPairItem( getString( Strings.userIdLabel ), profile == null ? preferences.getString( "USER_ID", null) : profile.remoteId ));
    		items.add( new TextPairItem( getString( Strings.deviceIdLabel ), userData == null ? deviceID : userData.getDeviceId()));
    		items.add( new TextPairItem( getString( Strings.deviceModelLabel ), userData == null ? android.os.Build.MODEL : userData.getModel()));
    		items.add( new TextPairItem( getString( Strings.primaryDetailLabel ), user.getPrimaryDetail()));
    		items.add( new TextPairItem( getString( Strings.secondaryDetailLabel ), user.getSecondaryDetail()));
    		items.add( new TextPairItem( getString( Strings.enabledLabel ), getString(user.isEnabled() ? Strings.yes : Strings.no )));

    		// The adapter also receives the number of ListCategory constants.
    		mList.setAdapter( new ListItemAdapter( TeltelinApplication.getInstance().getAppContext(), items, ListCategory.values().length ));
    	}
    }
	
	private void init()
	{
		mList = (ListView) findViewById( ViewIds.detailsList );
	}

    @Override
	protected TopBarSection getSectionName()
	{
		return null;
	}
    
    private void showWaitDialog()
    {
    	mProgress = new ProgressDialogFragment( this );
    	try
    	{
    		// show commits a fragment transaction, which throws IllegalStateException if the
    		// activity state is already saved; mProgress is then cleared so that dismissWaitDialog
    		// does nothing.
    		mProgress.show( getSupportFragmentManager(), "dialogProgressLogin" );
    	}
    	catch( IllegalStateException e )
    	{
    		mProgress = null;
    		Logger.instance.info( "LoginActivity:showWaitDialog IllegalStateException" + e );
    	}
    }

    /**
     * Does nothing when mProgress is null, as after a failed show.
     */
    final void dismissWaitDialog()
    {
    	if( mProgress != null )
    		mProgress.dismiss();
    }
}
