/*
 * Shows the call log held by a CallLogFragment and controls it from the activity. A spinner of
 * CallFilter entries switches between all, missed, outgoing and incoming calls. The options menu
 * offers navigation buttons, and an optional floating button opens chat, the dialer or contact
 * creation. A MultiSelectManager puts the screen into a selection mode, and its start and finish
 * callbacks swap the spinner adapter, hide or show the floating button and invalidate the menu so
 * onCreateOptionsMenu rebuilds it for the current mode. The connectivity indicator runs between
 * onStart and onStop.
 */
package com.tortanor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltelin.TeltelinApplication;
import com.teltelin.DrawableRes;
import com.teltelin.LayoutIds;
import com.teltelin.ResMenus;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.actionbar.NavigationMenuHandler;
import com.teltelin.config.FeatureFlags;
import com.teltelin.event.LogEvent;
import com.teltelin.ui.ButtonActionMode;
import com.teltelin.ui.FloatingActionButton;
import com.teltelin.ui.FloatingActionHandler;
import com.teltelin.ui.ListCallback;
import com.teltelin.ui.MultiSelectListener;
import com.teltelin.ui.MultiSelectManager;
import com.tortanor.ui.ParticipantType;
import com.teltelin.ui.SelectionAdapter;
import com.teltelin.ui.eventlog.CallLogFragment;
import com.teltelin.ui.eventlog.EventLogListener;
import com.teltelin.ui.menu.SpinnerActivity;
import com.teltelin.ui.menu.SpinnerFilterItem;
import com.teltelin.ui.topbar.TopBarListener;
import com.teltelin.ui.topbar.TopBarSection;

import java.util.ArrayList;
import java.util.List;

public class CallLogActivity extends SpinnerActivity
    implements EventLogListener, FloatingActionHandler, TopBarListener, MultiSelectListener<LogEvent>{

	    /**
	     * Resolved from the layout in onCreate. callLogFragment() looks it up again lazily while
	     * it is still null, but onBackPressed and onItemSelected read the field directly.
	     */
	    private CallLogFragment mCallLogFragment;
	    /**
	     * Stays null unless the dialpad-shortcut flag is on, so every use below checks for null
	     * first.
	     */
	    private FloatingActionButton mFloatingActionButton;
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // When the application is not ready, the method returns before the layout, fragment,
	        // manager or listeners are set up, so none of the fields below are assigned in that
	        // case.
	        if( !isApplicationReady ) {
	            onApplicationNotReady();
				return;
			}
	        
	        setContentView(LayoutIds.activity_call_log);
	        
	        // The fragment is declared in the layout, so it can only be found after
	        // setContentView.
	        mCallLogFragment = (CallLogFragment) getSupportFragmentManager().findFragmentById(ViewIds.call_log_fragment);
	        
	        // onCreateOptionsMenu and onBackPressed query this manager without a null check, so it
	        // has to exist before they run.
	        mMultiSelectManager = new MultiSelectManager<LogEvent>(TeltelinApplication.getInstance().getAppContext(), this);
	        // taps on the list open the call's contact, a long press starts the multi-select
	        setRegularSelectListeners();
	        
	        // Starts on ALL, the filter that onItemSelected maps to index 0.
	        mCurrentFilterIndex = 0;
	        
	        if(FeatureFlags.isEnabled("featureEnable_call_log_dialpad_shortcut")){
	        	mFloatingActionButton = (FloatingActionButton)findViewById(ViewIds.floating_action_button);
	        	// The activity supplies the button's icons and actions itself through the
	        	// FloatingActionHandler methods below.
	        	mFloatingActionButton.setActionHandler(this);
	        }
            
            // The connectivity views are looked up only when a connection manager exists and both
            // the indicator flag and the action-bar flag are on; otherwise those fields stay
            // unset.
            if(TeltelinApplication.getInstance().getConnectionManager() != null) {
                if(FeatureFlags.isEnabled("featureShow_connectivityIndicator") && FeatureFlags.isEnabled("use_action_bar")) {
                    mConnectivityPanel = (RelativeLayout) findViewById( ViewIds.connectivity_panel );
                    mConncetivityIndicatorText = (TextView) findViewById(ViewIds.connectivity_indicator_text);
                    mConnectivityIndicatorProgressBar = findViewById(ViewIds.connectivity_indicator_progress); 
                }
            }
            
	    }
	    
	    @Override
	    protected boolean isShowSpinner() {
	    	return FeatureFlags.isEnabled("featureEnable_actionBar_calls_spinner_filter");
	    }
	    
	    @Override
	    public void handleFirstDrawerMovement() {
			// callLogFragment() also fills mCallLogFragment, so the next line reads the same
			// non-null fragment.
			if(callLogFragment() != null) {
	    		mCallLogFragment.onFirstDrawerMovement();
	    	}
		}
	    
	    /**
	     * Returns the cached fragment and asks the fragment manager only while the cache is null;
	     * the result is still null if the manager finds no fragment with that id.
	     */
	    private CallLogFragment callLogFragment() {
	    	if(mCallLogFragment == null) {
	    		mCallLogFragment = (CallLogFragment) getSupportFragmentManager().findFragmentById(ViewIds.call_log_fragment);
	    	}
	    	return mCallLogFragment;
	    }
	    
	    @Override
		public void onSupportContentChanged() {
			super.onSupportContentChanged();
			// Marks the calls section as selected in the navigation menu each time the content
			// view changes.
			navigationMenuFragment.setSelectedSection(TopBarSection.CALLS);
		}
	    
	    @Override
	    public boolean onCreateOptionsMenu( Menu menu )
	    {
	        // There are three outcomes. During multi-select, only the selection menu is inflated
	        // and super is skipped. Otherwise, with navigation buttons enabled, the navigation
	        // menu is inflated, its toolbar icon is set and super decides. With neither, false is
	        // returned and no menu is shown.
	        boolean result = false;
            if (mMultiSelectManager.isMultiSelectActive())
	        {
	        	MenuInflater inflater = getMenuInflater();
	        	inflater.inflate(ResMenus.call_log_multi_select, menu);
	        	result = true;
        	
	        } 
            else if(FeatureFlags.isEnabled("featureEnable_actionBar_navigation_buttons"))
            {
            	MenuInflater inflater = getMenuInflater();
                inflater.inflate( ResMenus.call_log_navigation, menu );
                updateToolbarMenu(menu, ViewIds.menu_toolbar_action, DrawableRes.toolbar_action_icon);
                result = super.onCreateOptionsMenu(menu);
            }
	        return result;
	    }
		
		@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
			boolean result = false;
			
			// The selection and participant type are read for every item, though only the
			// multi-select action uses them.
			List<LogEvent> selectedEvents = mMultiSelectManager.getSelectedItems();
			int itemId = item.getItemId();
			ParticipantType particpantType = mMultiSelectManager.getParticipantType();
			if( itemId == ViewIds.menu_multi_select_action ) {
				// With an empty selection the action still counts as handled, but nothing happens
				// and multi-select stays active.
				if(!selectedEvents.isEmpty() ) {
	                // The fragment processes the chosen events, then runs the Runnable to leave
	                // multi-select mode.
	                callLogFragment().handleSelectedItems(selectedEvents, particpantType, new Runnable(){
						public final void run() {
							mMultiSelectManager.finishMultiSelect();
						}
					});
	            }
				result = true;
			}else if(FeatureFlags.isEnabled("featureEnable_actionBar_navigation_buttons"))
	        {
	            result = NavigationMenuHandler.handleItem(item.getItemId(), this);
	        }
	        // Anything not handled above falls through to the superclass.
	        return result || super.onOptionsItemSelected(item);
	    }
		
		@Override
		protected void setTopMenu() {
			super.setTopMenu();
			// Registers this activity as top-bar listener and sets the title; refresh then redraws
			// the bar with both.
			mTitleFragment.setTopBarListener((TopBarListener)this);
			mTitleFragment.setTitle(getString(Strings.call_log_title));
			mTitleFragment.refresh();
		}
	    
		@Override
	    public void onButtonClicked(int resId){
	    }

		@Override
		public void showExitDialog() {
			showDialog(DLG_EXIT_ID);
		}

		@Override
		public void openKeyboard(View v) {
			v.requestFocus();
			// Focus is requested first so the soft keyboard attaches to v; SHOW_IMPLICIT marks the
			// request as not made directly by the user.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
	    
		@Override
		public boolean onKeyDown( int keyCode, KeyEvent event ) {
			boolean result = false;
			switch( keyCode ) {
		    	// The hardware search key is consumed here and forwarded as a click on the search
		    	// button id; every other key goes to the superclass.
		    	case KeyEvent.KEYCODE_SEARCH:
		    		onButtonClicked(ViewIds.search_button);
		    		result = true;
		    		break;
		    	default:
		    		result = super.onKeyDown( keyCode, event );
		    
	    	}
	    	return result;
	    }
	    
	    @Override
	    protected TopBarSection getSectionName() {
	        return TopBarSection.CALLS;
	    }

		@Override
		public void onBackPressed() {
			// Back first leaves multi-select. Outside it, the fragment gets a chance to consume
			// the press, and the default back handling runs only if the fragment declines.
			if (mMultiSelectManager.isMultiSelectActive())
	        {
				mMultiSelectManager.finishMultiSelect();
	        } else {
				if (!mCallLogFragment.handleBackPressed()) {
					super.onBackPressed();
				}
			}
		}

	    @Override
		protected void initSpinnerAdapterItems() {
	    	// Builds one spinner item per CallFilter constant, in declaration order, labelled with
	    	// that constant's toString.
	    	mSpinnerAdapterList = new ArrayList<>();
	    	for(CallFilter filter : CallFilter.values()){
	    		mSpinnerAdapterList.add(new SpinnerFilterItem(this,filter,filter.toString()));
	    	}
	    	
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int index, long id) {
			// The chosen spinner entry is cast to CallFilter. A null filter or a missing fragment
			// leaves both the list and the stored index unchanged.
			CallFilter callFilter = (CallFilter)mSpinnerAdapter.getItem(index);
	        if (mCallLogFragment != null && callFilter != null)
	        {
	            switch (callFilter)
	            {
	                case ALL:
	                    mCallLogFragment.showAll();
	                    // The index is set explicitly for each filter (ALL 0, MISSED 1, OUT 2, IN
	                    // 3) rather than copied from the spinner position, and
	                    // getCurrentNavigationPosition reports it back.
	                    mCurrentFilterIndex = 0;
	                    break;
	                case MISSED:
	                    mCallLogFragment.showMissed();
	                    mCurrentFilterIndex = 1;
	                    break;
	                case OUT:
	                    mCallLogFragment.showOutgoing();
	                    mCurrentFilterIndex = 2;
	                    break;
	                case IN:
	                    mCallLogFragment.showIncoming();
	                    mCurrentFilterIndex = 3;
	                    break;
	            }
	        }
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

		@Override
		protected int getCurrentNavigationPosition() {
			return mCurrentFilterIndex;
		}
		
		/**
		 * Created in onCreate. During multi-select the spinner uses it as its item-selected
		 * listener, and the menu and back handling query its state.
		 */
		MultiSelectManager<LogEvent> mMultiSelectManager;
		private int mCurrentFilterIndex;

		@Override
		public void onMultiSelectStarted(SelectionAdapter selectionAdapter) {
			if(mFloatingActionButton != null){
				mFloatingActionButton.setVisibility(View.GONE);
			}
			// While selecting, the spinner shows the selection adapter and reports picks to the
			// manager instead of to onItemSelected; supportInvalidateOptionsMenu makes
			// onCreateOptionsMenu inflate the selection menu.
			mSpinner.setAdapter(selectionAdapter);
			mSpinner.setOnItemSelectedListener(multiSelecteManager());
			supportInvalidateOptionsMenu();
		}
				
		@Override
		public void onMultiSelectFinished() {
			if(mFloatingActionButton != null){
				mFloatingActionButton.setVisibility(View.VISIBLE);
			}
			// initSpinner restores the filter spinner, undoing the adapter swap made in
			// onMultiSelectStarted, and the menu is rebuilt without the selection actions.
			initSpinner();
			supportInvalidateOptionsMenu();
			
		}

		@Override
		public void setSelectedNavigationItem(int index) {
			mSpinner.setSelection(index);
			
		}

		@Override
		public ListCallback<LogEvent> getListCallback() {
			// Delegates to the fragment without a null check, so the fragment must be present when
			// this is called.
			return callLogFragment().getListCallback();
		}

		@Override
		public void setRegularSelectListeners() {
			if(callLogFragment() != null) {
				// Registers this activity as the fragment's EventLogListener; this is skipped when
				// the fragment cannot be found.
				callLogFragment().setEventLogListener(this);
			}
		}
		
		@Override
		public void activateEvent(LogEvent event) {
			// Passes the activity to the event's accept method, so the event decides which call
			// back into this activity to make.
			event.accept(this);
		}

		@Override
		public MultiSelectManager<LogEvent> multiSelecteManager() {
			return mMultiSelectManager;
		}

		@Override
		public int getFirstActionIconResourceId() {
			return DrawableRes.fab_first_action;
		}
		
		@Override
		public int getSecondActionIconResourceId() {
			return DrawableRes.fab_second_action;
		}
		
		@Override
		public int getTheardActionIconResourceId() {
			// Picks the group icon under the same group-chat flag that makes executeTheardAction
			// open a new group chat, so the icon and the action match.
			return FeatureFlags.isEnabled("featureEnable_groupChat") ? 
					DrawableRes.fab_third_action_group : DrawableRes.fab_third_action;
		}
		
		@Override
		public int getMainActionButtonResourceId() {
			return -1;
		}
		
		@Override
		public ButtonActionMode getButtonActionMode() {
			return ButtonActionMode.MULTI;
		}

		@Override
		public void executeMainAction() {
		}
		
		@Override
		public void executeFirstAction() {
			// Opens the timeline; with group chat enabled, the extra asks it to start a new group
			// chat.
			Intent intent = new Intent( TeltelinApplication.getInstance().getAppContext(), TimeLineActivity.class );
			if(FeatureFlags.isEnabled("featureEnable_groupChat")) {
				intent.putExtra("new_group_chat", true);
			}
			startActivity(intent);
		}

		@Override
		public void executeSecondAction() {
			startActivity(new Intent(getApplicationContext(), DialerActivity.class));
		}
		
		
		@Override
		public void executeTheardAction() {
			// With group chat enabled, the timeline opens a new group chat straight into the
			// contact selector. Otherwise the system insert-contact screen opens for the contact
			// directory MIME type.
			if(FeatureFlags.isEnabled("featureEnable_groupChat")) {
				Intent intent = new Intent( TeltelinApplication.getInstance().getAppContext(), TimeLineActivity.class );
				intent.putExtra("new_group_chat", true);
				intent.putExtra("new_group_chat_open_contacts_selector", true);
				startActivity(intent);
			}else {
				Intent contact = new Intent(android.content.Intent.ACTION_INSERT);
				contact.setType("vnd.android.cursor.dir/contact");
				startActivity(contact);
			}
		}
		
		@Override
	    protected void onStart() {
	        // The connectivity indicator runs only while the activity is started, and onStop stops
	        // it again.
	        startConnectivityIndicatorIfNeeded(this);
	        super.onStart();
	    }

	    @Override
	    protected void onStop() {
	    	stopConnectivityIndicatorIfNeeded();
	        super.onStop();
	    }

}
