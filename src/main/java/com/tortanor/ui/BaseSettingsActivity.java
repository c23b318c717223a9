/*
 * Base screen for settings lists. Subclasses fill a list of items, and this class draws each item
 * as a row and sends clicks and D-pad presses back to them. onCreate builds the UI only when the
 * application is ready: it creates the list, asks initSettingsList to fill it, wraps it in an
 * adapter and attaches that adapter to the ListView. The adapter reads mAlSettings directly, so
 * refreshList and onNewIntent rebuild the content through the same initSettingsList hook. The row
 * layout is chosen by item type, and ITEM rows are handed to displayItem. Checkbox clicks go to
 * onCheckBoxClicked and other row clicks go to handleOnItemSelected with the item's id.
 */
package com.tortanor.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.Drawables;
import com.teltelin.DrawableRes;
import com.teltelin.ViewIds;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.TeltelinApplication;
import com.teltelin.ContactFactory;
import com.teltelin.logging.Logger;
import com.teltelin.contacts.ContactActions;
import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.config.FeatureFlags;
import com.teltelin.settings.CreditInfo;
import com.teltelin.ui.SettingsItem;
import com.teltelin.ui.SettingsItemType;
import com.teltelin.ui.menu.MenuActivity;

import java.util.ArrayList;

public abstract class BaseSettingsActivity extends MenuActivity 
{				
	
	/**
	 * Backing list that the adapter reads. Only initList replaces it; refreshList clears and
	 * refills the same instance, so the adapter keeps seeing it.
	 */
	protected ArrayList<SettingsItem> mAlSettings;
	protected BaseAdapter settingsListAdapter = null;
	
	/**
	 * Stays null until onCreate finds the application ready; reportClickOnItem skips tracking
	 * while it is null.
	 */
	protected Analytics mGAnalytics;
	
	public BaseSettingsActivity()
	{
		mGAnalytics = null;
	}

	/**
	 * Hook that appends this screen's rows, in display order, to the given list. It receives an
	 * empty list on creation, on refresh and on each new intent.
	 */
	abstract protected void initSettingsList(ArrayList<SettingsItem> alSettings);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    
		// When the application is not ready, no layout or list is built, so mAlSettings and the
		// adapter stay unset; refreshList depends on initList having run first.
		if(!isApplicationReady)
		{
			onApplicationNotReady();
		}		
		else
		{
			mGAnalytics = TeltelinApplication.getInstance().getAnalyticsTracker();
			buildUI();
		}
	}
	
	private void buildUI()
	{		
		setContentView(LayoutIds.bt);
		onConnectivityChange();
		initList();
	}	
	
	private void initList()
	{
		mAlSettings = new ArrayList<SettingsItem>();
		// The list is filled before the adapter is created, so the adapter's first getCount
		// already sees every row.
		initSettingsList(mAlSettings);					
		setupSettingsListAdapter();
		initListView();	
	}	
	
	protected void refreshList()
	{
		// Removing every element of the list from itself empties it but keeps the same instance
		// the adapter reads; the notify call then makes the ListView ask for fresh rows.
		mAlSettings.removeAll(mAlSettings);
		initSettingsList(mAlSettings);			
		settingsListAdapter.notifyDataSetChanged();
	}

	protected View displaySubTitle(LayoutInflater vi, SettingsItem settingsItem)
	{
		// Inflated without a parent, so the ListView supplies the layout params when it adds the
		// row.
		TextView tvSubTitle = (TextView)vi.inflate(LayoutIds.bv, null);
		tvSubTitle.setText(settingsItem.getTitle());
		tvSubTitle.setTypeface( TeltelinApplication.getInstance().getTypeface(Strings.et) );
		
		return tvSubTitle;
	}
	
	/**
	 * Rows of disabled items get a drawable laid over them as the frame's foreground; enabled rows
	 * clear any overlay, which matters when a view is rebuilt after the state changes.
	 */
	protected void setEnabledState(SettingsItem item, FrameLayout fl) {
		if(item.isEnabled())
			fl.setForeground(null);
		else
			fl.setForeground(getResources().getDrawable(DrawableRes.aa));
	}

	protected View displayCheckBox(LayoutInflater vi, SettingsItem settingsItem)
	{					
		View rowView = vi.inflate(LayoutIds.bu, null);		
		
        final FrameLayout fl = (FrameLayout)rowView.findViewById(ViewIds.lp);
		final RelativeLayout rlCheckboxOn = (RelativeLayout)rowView.findViewById(ViewIds.ku);
				
		TextView tvMainText = (TextView)rowView.findViewById(ViewIds.mK);
		
		tvMainText.setTypeface( TeltelinApplication.getInstance().getTypeface(Strings.eu) );	
		
		TextView tvSecondaryText = (TextView)rowView.findViewById(ViewIds.mI);
		tvSecondaryText.setTypeface( TeltelinApplication.getInstance().getTypeface(Strings.eu) );
		
		final CompoundButton checkBox = (CompoundButton)rowView.findViewById(ViewIds.ga);
		// The item is kept as the tag so onCheckBoxClicked can tell which setting the box belongs
		// to.
		checkBox.setTag(settingsItem);
		checkBox.setChecked(settingsItem.isChecked());
		checkBox.setVisibility(View.VISIBLE);
		
		// Touches on the check box are handled by the surrounding row
		checkBox.setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Forwarding the event lets the row run its own press and click handling, and
				// returning true stops the box from toggling itself, so the checked state changes
				// only as onCheckBoxClicked decides.
				rlCheckboxOn.onTouchEvent(event);
				return true;
			}
		});
		
		rlCheckboxOn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                onCheckBoxClicked(checkBox);	
			}
		});
		
		tvMainText.setText(settingsItem.getTitle());
		
		// A non-empty subtitle is shown under the title; an empty one leaves the secondary text as
		// the layout sets it. getSubtitle must return a non-null string here.
		if (settingsItem.getSubtitle().length() != 0)
		{
			tvSecondaryText.setText(settingsItem.getSubtitle());
			tvSecondaryText.setVisibility(View.VISIBLE);
		}

        // A disabled row performs no click, so the touches forwarded from the checkbox do nothing
        // for disabled items.
        rlCheckboxOn.setEnabled(settingsItem.isEnabled());
        setEnabledState(settingsItem, fl);
			
		return rowView;
	}	
		
	protected abstract void onCheckBoxClicked(CompoundButton cb);
		
	/**
	 * Uses the same row layout as checkboxes, but shows the expander image and recolours the
	 * title; no subtitle is set.
	 */
	protected View displayGreenTitleExpandable(LayoutInflater vi, SettingsItem settingsItem)
	{
		View rowView = vi.inflate(LayoutIds.bu, null);		
		TextView tvMainText = (TextView)rowView.findViewById(ViewIds.mK);
		tvMainText.setTypeface( TeltelinApplication.getInstance().getTypeface(Strings.eu) );
		
		ImageView expander = (ImageView)rowView.findViewById(ViewIds.fY);
		expander.setVisibility(View.VISIBLE);
		
		tvMainText.setText(settingsItem.getTitle());
		tvMainText.setTextColor(getResources().getColor(Drawables.s));
			
		return rowView;
	}
	
	protected View displayExpandable(LayoutInflater vi, SettingsItem settingsItem)
	{
		View rowView = vi.inflate(LayoutIds.bu, null);		
		TextView tvMainText = (TextView)rowView.findViewById(ViewIds.mK);
		tvMainText.setTypeface( TeltelinApplication.getInstance().getTypeface(Strings.eu) );
		
		TextView tvSecondaryText = (TextView)rowView.findViewById(ViewIds.mI);
		tvSecondaryText.setTypeface( TeltelinApplication.getInstance().getTypeface(Strings.eu) );
		
		ImageView expander = (ImageView)rowView.findViewById(ViewIds.fY);
		expander.setVisibility(View.VISIBLE);
		
		tvMainText.setText(settingsItem.getTitle());
		
		if (settingsItem.getSubtitle().length() != 0)
		{
			tvSecondaryText.setText(settingsItem.getSubtitle());
			tvSecondaryText.setVisibility(View.VISIBLE);
		}
			
		return rowView;
	}
	
	protected abstract View displayItem(LayoutInflater vi, SettingsItem settingsItem);
	
	private View displayFringinItem(LayoutInflater vi, SettingsItem settingsItem)
	{
		View rowView = vi.inflate(LayoutIds.aD, null);
		TextView tvMainText = (TextView)rowView.findViewById(ViewIds.mH);
		tvMainText.setTypeface( TeltelinApplication.getInstance().getTypeface(Strings.eu) );
		
		TextView tvSecondaryText = (TextView)rowView.findViewById(ViewIds.mL);
		tvSecondaryText.setTypeface( TeltelinApplication.getInstance().getTypeface(Strings.eu) );
		
		tvMainText.setText(settingsItem.getTitle());
		// The subtitle is always shown with a string appended. For example, a subtitle of "30" is
		// displayed as "30" followed by that string.
		tvSecondaryText.setText(settingsItem.getSubtitle() + getString(Strings.gF));
		tvSecondaryText.setVisibility(View.VISIBLE);
		
		return rowView;
	}
	
	protected void initListView()
	{
		ListView settingsList = (ListView) findViewById(ViewIds.hn);
		// The scrolling cache and fading edges are turned off and the divider is removed, so the
		// rows are drawn without separators supplied by the list.
		settingsList.setScrollingCacheEnabled(false);
		settingsList.setFadingEdgeLength(0);
		settingsList.setVerticalFadingEdgeEnabled(false);
		settingsList.setHorizontalFadingEdgeEnabled(false);
		settingsList.setDivider(null);
		
		settingsList.setOnKeyListener(new View.OnKeyListener() 
		{		    
		    public boolean onKey(View v, int keyCode, KeyEvent event)
		    {
		        // If the event is a key-up event on the D-pad center button
		        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))
		        {
		        	ListView lv = (ListView)v;
		        	
		        	// getSelectedItem goes through the adapter's getItem, so the cast holds. It is
		        	// null when no row has D-pad selection, and then the key falls through to the
		        	// list.
		        	SettingsItem selectedItem = (SettingsItem)lv.getSelectedItem();
		        	
		        	if(selectedItem != null)
		        	{
		        		View selectedView = lv.getSelectedView();
		        		
		        		handleOnItemSelected(lv.getSelectedView(), selectedItem.getId());
		        		
		        		// Clears the pressed look that stays on the row after the selection is
		        		// handled.
		        		selectedView.setPressed(false);
		        		
		        		return true;
		        	}
		        }
		        
		        return false;		      
		    }
		});
		
		settingsList.setAdapter(settingsListAdapter);

	}
	
	protected void setupSettingsListAdapter()
	{
		settingsListAdapter = new BaseAdapter() 
		{
			public int getCount() 
			{
				return mAlSettings.size();
			}
			
			public Object getItem(int position) 
			{
				return mAlSettings.get(position);
			}
			
			public long getItemId(int position) 
			{						
				// Positions double as ids, so an id changes whenever refreshList reorders or
				// removes rows.
				return position;
			}						
			
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				Logger.debug("BaseSettingsActivity:BaseAdapter:getView - " + position);					
				
				// convertView is passed on, but the base row builders each inflate a new view.
				return createNewSettingsItemView(mAlSettings.get(position), convertView);
			}
		};
		
	}
	
	protected abstract void handleOnItemSelected(View view, int id);
	
	/**
	 * Picks a builder by item type, then tags the row with its item and attaches a click listener
	 * that reports the item's id to handleOnItemSelected.
	 */
	final View createNewSettingsItemView(SettingsItem settingsItem, View convertView)
	{	
		Logger.debug("BaseSettingsActivity:createNewSettingsItemView - " + settingsItem.getTitle());
		
		View newView;
		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		switch(settingsItem.getType())
		{			
			case SUB_TITLE:
			{
				newView = displaySubTitle(vi, settingsItem);
				break;
			}
			
			case CHECKBOX_ITEM:
			{
				newView = displayCheckBox(vi, settingsItem);
				break;
			}
			
			case EXPANDABLE_ITEM:
			{				
				newView = displayExpandable(vi, settingsItem);
				break;
			}
			
			case EXPANDABLE_GREEN_TITLE_ITEM:
			{				
				newView = displayGreenTitleExpandable(vi, settingsItem);
				break;
			}
			
			case ITEM:
			{
				newView = displayItem(vi, settingsItem);
				break;
			}
			
			case FRINGIN_ITEM:
			{				
				newView = displayFringinItem(vi, settingsItem);
				break;
			}
			
			default:
			{
				newView = null;
				break;
			}
		}
		
		// The tag is read back in the listener, so one listener class serves every row without
		// holding the item itself.
		newView.setTag(settingsItem);
		newView.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				SettingsItem settingsItem = (SettingsItem)v.getTag();
				handleOnItemSelected(v, settingsItem.getId());
			}
		});
		
		return newView;
	}
	
	protected void savePreference(String preferenceKey)
	{
		// Toggles with a default of true, so a key that has never been stored is written as false.
		savePreference(preferenceKey, true);
	}
	
	// Toggles the stored boolean preference
	protected void savePreference(String preferenceKey, boolean defaultValue)
	{
		SharedPreferences prf = TeltelinApplication.getInstance().getTeltelinPreferences();
		// Inverts the stored value and falls back to defaultValue when the key is absent. For
		// example, with nothing stored and defaultValue false, true is written.
		boolean val = !prf.getBoolean(preferenceKey, defaultValue);
				
		SharedPreferences.Editor ed = prf.edit();
		ed.putBoolean(preferenceKey, val);
		// commit writes synchronously, so a read made right after this call sees the new value.
		ed.commit();
	}
	
	protected void reportClickOnItem(SettingsItem settingsItem)
	{
		if(mGAnalytics != null)
		{
			mGAnalytics.trackEvent(EventCategory.SETTINGS, EventAction.SETTINGS_CLICK, settingsItem.getTitle(), 0);
		}
	}	
	
	@Override
	protected void onNewIntent(Intent intent) 
	{		
		super.onNewIntent(intent);
		
		// setIntent makes later getIntent calls, including any made while the list is rebuilt,
		// return this intent rather than the launching one.
		setIntent(intent);
		
		// Creates a new list and adapter and attaches them to the ListView again.
		initList();
	}
	
	protected void handleSystemCall(String serviceId, String itemName)
	{		
		// Builds a contact from the given id under EOFEchoServiceId and places the call through
		// ContactActions, using this activity's fragment manager.
		ContactActions.callContact(ContactFactory.createContact(new UserId(serviceId, TServiceId.EOFEchoServiceId)), 
				     	 TServiceId.EOFEchoServiceId,
				     	 this, 
				     	 itemName,
				     	 getSupportFragmentManager());
	}
	
	protected void handleCallSupport()
	{
		handleSystemCall(getString(Strings.cJ), "000");
	}
	
	protected void handleTestCall()
	{
		handleSystemCall(getString(Strings.dA), "000");
	}	
	
	/**
	 * Appends up to two ITEM rows, a subscription row and a balance row, using the ids the caller
	 * gives, depending on the credit info and two feature flags.
	 */
	protected void initMontlySubscriptionAndCurrentBalance(ArrayList<SettingsItem> alSettings, int monthlySubscriptionId, int currentBalanceId)
	{
		CreditInfo oCreditInfo = TeltelinApplication.getInstance().getSettingsManager().getCreditInfo();
		boolean isSubscriber = oCreditInfo.isSubscriber();
		boolean hasBalance = oCreditInfo.getBalance() > 0.0f;
		boolean showSubscription = FeatureFlags.isFeatureEnabled("featureShow_fringoutSubscription");
		boolean showBalance = FeatureFlags.isFeatureEnabled("featureShow_currentBalanceInSettings");
		boolean subscriptionItem;
		boolean balanceItem;
		
		// Subscribers with the subscription flag on get the subscription row, plus a balance row
		// only when the balance is positive and the balance flag is on. Everyone else gets only a
		// balance row, when its flag is on, whatever the balance. For example, a subscriber with
		// both flags on and a balance of 0.0 gets the subscription row alone.
		if(isSubscriber)
		{
			if(showSubscription)
			{
				subscriptionItem = true;
				balanceItem = hasBalance && showBalance;
			}
			else
			{
				subscriptionItem = false;
				balanceItem = showBalance;
			}
		}
		else
		{			
			subscriptionItem = false;
			balanceItem = showBalance;
		}
			
		if(subscriptionItem)
		{
			int minutes = TeltelinApplication.getInstance().getSettingsManager().getCreditInfo().getSubscriptionMinutes();
			
			// A value of -1 suppresses the row even when subscriptionItem is true. For example,
			// 120 gives the subtitle "120" followed by the appended string.
			if(minutes != -1)
			{
				String secondarySutTitle = String.format("%s%s", minutes, getString(Strings.gF));				
				alSettings.add(new SettingsItem(SettingsItemType.ITEM, monthlySubscriptionId, getString(Strings.gY), secondarySutTitle));
			}
		}
		
		if(balanceItem)
		{
			// The balance row has an empty subtitle; the subclass's displayItem draws it, as it
			// does every ITEM row.
			alSettings.add(new SettingsItem(SettingsItemType.ITEM, currentBalanceId, getString(Strings.gU), ""));					
		}
	}	
}
