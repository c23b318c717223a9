/*
 * Presents the call-out credit screen as a settings list with a balance section and a
 * quick-purchase section; feature flags and a configured URL decide which purchase rows appear.
 * Each row carries one of the integer ids declared below. displayItem uses the id to fill the
 * row's info text, and handleOnItemSelected uses it to choose an action, acting only on rows that
 * are unlocked and enabled. A CreditInfo listener registered in onCreate calls updateCredits
 * whenever the credit info changes, and updateCredits rewrites the info view last captured by
 * displayItem.
 */
package com.tortanor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;
import com.teltelin.credits.CreditInfo;
import com.teltelin.credits.CreditInfoListener;
import com.teltelin.ui.SELECTION_MODE;
import com.teltelin.ui.SettingsItem;
import com.teltelin.ui.topbar.TopBarSection;

import java.util.ArrayList;

public class CallOutSettingsActivity extends BaseSettingsActivity
{
    /**
     * Row ids stored in each SettingsItem. The switches in displayItem and handleOnItemSelected
     * match on them, so each row needs its own value.
     */
    private static final int MORE_TELTELIN_OUT_CURRENT_BALANCE_TITLE = 201;
    private static final int MORE_TELTELIN_OUT_CURRENT_BALANCE = 202;
    private static final int MORE_TELTELIN_OUT_CURRENT_BALANCE_MONTHLY_STAT = 203;
    private static final int MORE_TELTELIN_OUT_QUICK_PURCHASE = 204;
    private static final int MORE_TELTELIN_OUT_QUICK_PURCHASE_BUY_CREDITS = 205;
    private static final int MORE_TELTELIN_OUT_QUICK_PURCHASE_UNLIMITED = 206;
    private static final int MORE_TELTELIN_OUT_QUICK_PURCHASE_MORE_INFO = 207;
    private static final int MORE_TELTELIN_OUT_QUICK_PURCHASE_EARN_CREDIT = 208;
    private static final int MORE_TELTELIN_OUT_QUICK_PURCHASE_TRX_HISTORY = 209;
    private static final int MORE_TELTELIN_OUT_QUICK_PURCHASE_CALL_TO_BUY_CREDITS = 210;
    
    /**
     * Reassigned by every displayItem call, so it points at the info view of whichever row was
     * rendered most recently.
     */
    TextView mMoreInfo;

    /**
     * Each change in credit info re-renders the balance text through updateCredits.
     */
    CreditInfoListener mTeltelinOutUserInfoListener = new CreditInfoListener() {
		@Override
		public void onCreditInfoChanged() {
			updateCredits();
		}
	};
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
    	if(TeltelinApplication.getInstance().getSettingsManager() != null){
    		// Listening starts only when both the settings manager and its credit info exist;
    		// otherwise the balance text is not refreshed when credits change.
    		CreditInfo userInfo = TeltelinApplication.getInstance().getSettingsManager().getCreditInfo();
        	if (userInfo!=null) {
        		userInfo.addListener(mTeltelinOutUserInfoListener);
        	} else {
        		Logger.info("CallOutSettingsActivity:onCreate fringoutUserInfo is null so not initializing listner");
        	}
    	}
    }
    
    public void updateCredits(){
    	try {
			// A null anywhere in the settings-manager, credit-info or currency-symbol chain throws
			// NullPointerException here, and the catch below turns that into a hidden info view.
			float balance = TeltelinApplication.getInstance().getSettingsManager().getCreditInfo().
					getBalance();
			String placeHolder = Character.toString(
					TeltelinApplication.getInstance().getSettingsManager().getCreditInfo().
					getCurrencySymbol().charValue());
			// Symbol '$' and balance 3.5 give "$ 3.50". The format uses the default locale, so the
			// decimal separator can differ.
			placeHolder +=  " " + String.format("%.2f", balance);
			// The localized label and the amount are joined by two spaces.
			mMoreInfo.setText(getString(Strings.call_out_current_credit) + "  " + placeHolder);
		} catch (NullPointerException nullpointer) {
			Logger.error("NavigationMenuFragment:updateCredit failed " + nullpointer);
			// INVISIBLE hides the text but keeps its space in the row.
			mMoreInfo.setVisibility(View.INVISIBLE);
		} catch (IllegalStateException e) {
			Logger.info("NavigationMenuFragment:updateCredit failed " + e);
			mMoreInfo.setVisibility(View.INVISIBLE);
		}
    }

    
    @Override
    protected void initSettingsList(ArrayList<SettingsItem> listItems)
    {
        listItems.add(new SettingsItem(SELECTION_MODE.SUB_TITLE, MORE_TELTELIN_OUT_CURRENT_BALANCE_TITLE,
            getString(Strings.call_out_balance_title), ""));
        // The base class adds the current-balance and monthly rows under the two ids passed here.
        initMontlySubscriptionAndCurrentBalance(listItems, MORE_TELTELIN_OUT_CURRENT_BALANCE_MONTHLY_STAT, MORE_TELTELIN_OUT_CURRENT_BALANCE);
        
        listItems.add(new SettingsItem(SELECTION_MODE.SUB_TITLE, MORE_TELTELIN_OUT_QUICK_PURCHASE,
            getString(Strings.call_out_quick_purchase_title), ""));
        listItems.add(new SettingsItem(SELECTION_MODE.ITEM, MORE_TELTELIN_OUT_QUICK_PURCHASE_BUY_CREDITS,
                getString(Strings.call_out_buy_credits), ""));
        //Set the expandable item in case the url is not empty
        if (!TextUtils.isEmpty(FeatureFlags.getValue("url_more_about_international_calls"))){
        listItems.add(new SettingsItem(SELECTION_MODE.EXPANDABLE_GREEN_TITLE_ITEM, MORE_TELTELIN_OUT_QUICK_PURCHASE_MORE_INFO,
                getString(Strings.call_out_more_info), ""));
        }
        if( FeatureFlags.isEnabled("featureShow_purchaseCurrentCredits"))
        {
        	listItems.add(new SettingsItem(SELECTION_MODE.ITEM, MORE_TELTELIN_OUT_QUICK_PURCHASE_UNLIMITED, getString(Strings.call_out_unlimited), ""));
        }
        if( FeatureFlags.isEnabled("featureShow_purchaseHistory"))
        {
        	listItems.add(new SettingsItem(SELECTION_MODE.EXPANDABLE_ITEM, MORE_TELTELIN_OUT_QUICK_PURCHASE_TRX_HISTORY,
                    getString(Strings.call_out_purchase_history), ""));
        }
        if( FeatureFlags.isEnabled("featureShow_callToBuyCredits"))
        {
        	// While the first-time state holds, the call-to-buy row is locked, and
        	// handleOnItemSelected ignores clicks on locked rows.
        	boolean firstTimeState = TeltelinApplication.getInstance().getSettingsManager().isFirstTime();
        	SettingsItem title = new SettingsItem(SELECTION_MODE.ITEM, MORE_TELTELIN_OUT_QUICK_PURCHASE_CALL_TO_BUY_CREDITS,
                    getString(Strings.call_out_call_to_buy_credits), "");
        	title.setLocked(firstTimeState);
        	listItems.add(title);
        }
    }
    
	@Override
	protected void setTopMenu(){
		super.setTopMenu();
		mTitleFragment.setTitle(getString(Strings.call_out_settings_title));
	}
	
	
    @Override
    protected View displayCheckBox(LayoutInflater inflater, SettingsItem item){
    	// None of the rows added directly in initSettingsList uses a check-box mode, so no
    	// check-box view is built here.
    	return null;
    }
    
    @Override
    protected void onCheckBoxClicked(CompoundButton buttonView){
    	// Any check-box click throws, since this screen builds no check-box rows of its own.
    	throw new UnsupportedOperationException();
    }
    
    @Override
    protected View displayExpandable(LayoutInflater inflater, SettingsItem item) {
    	return super.displayExpandable(inflater, item);
    }
    
    @Override
    protected View displayItem(LayoutInflater inflater, SettingsItem item) {
    	View view = inflater.inflate(LayoutIds.settings_item, null);
    	TextView text;
    	text = (TextView) view.findViewById(ViewIds.settings_item_title);
        text.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.font_primary));
        text.setText(item.getTitle());
        TextView textSub = (TextView) view.findViewById(ViewIds.settings_item_subtitle);
        // The subtitle is shown only when it is non-empty; the rows added in initSettingsList all
        // pass an empty one.
        if(item.getSubtitle().length()!=0) {
        	textSub.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.font_primary));
        	textSub.setText(item.getSubtitle());
        	textSub.setVisibility(View.VISIBLE);
        }
        // Captures this row's info view as mMoreInfo, the view that updateCredits later rewrites.
        mMoreInfo = text = (TextView) view.findViewById(ViewIds.settings_item_more_info);
        text.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.font_secondary));
        
        String placeHolder="";
        switch (item.getId()) {
        	case MORE_TELTELIN_OUT_QUICK_PURCHASE_UNLIMITED:
        		placeHolder = getString(Strings.call_out_unlimited_info);
        		break;
        	// Balance rows show symbol, space and two-decimal amount, as in updateCredits. This
        	// case has no break and falls into default, which only breaks, so the result is the
        	// same.
        	case MORE_TELTELIN_OUT_CURRENT_BALANCE:
        		float balance = TeltelinApplication.getInstance().getSettingsManager().getCreditInfo().
        					getBalance();
        		placeHolder = Character.toString(
        					TeltelinApplication.getInstance().getSettingsManager().getCreditInfo().
        					getCurrencySymbol().charValue());
        		placeHolder +=  " " + String.format("%.2f", balance);
        	default:
        		break;
        }
        
        // Rows with no info text leave the info view as the layout defines it.
        if(placeHolder.length()>0) {
        	text.setText(placeHolder);
        	text.setVisibility(View.VISIBLE);
        }

        FrameLayout fl = (FrameLayout) view.findViewById(ViewIds.settings_item_frame);
        RelativeLayout layout = (RelativeLayout) view.findViewById(ViewIds.settings_item_layout);
        layout.setEnabled(item.isEnabled());


        // setEnabledState from the base class applies the item's enabled state to the frame.
        setEnabledState(item, fl);

    	return view;
    }
    
    @Override
    protected void handleOnItemSelected(View view, int itemSelectedId) {
    		// The row's SettingsItem is stored as the view's tag; a click on a locked or disabled
    		// row does nothing.
    		SettingsItem aboutItem = (SettingsItem)view.getTag();
    		if (aboutItem.isLocked()==false && aboutItem.isEnabled()==true){
    			switch (itemSelectedId) {
    				// After reporting the click, buying credits, unlimited and purchase history
    				// all open the same SelfCareWebActivity with no extras.
    				case MORE_TELTELIN_OUT_QUICK_PURCHASE_BUY_CREDITS:
    					reportClickOnItem((SettingsItem)view.getTag());
    					Intent buyCredits = new Intent (this, SelfCareWebActivity.class);
    					startActivity(buyCredits);
    					break;
    				case MORE_TELTELIN_OUT_QUICK_PURCHASE_UNLIMITED:
    					reportClickOnItem((SettingsItem)view.getTag());
    					Intent unlimited = new Intent (this, SelfCareWebActivity.class);
    					startActivity(unlimited);
    					break;
    				case MORE_TELTELIN_OUT_QUICK_PURCHASE_MORE_INFO:
    					reportClickOnItem((SettingsItem)view.getTag());
    					// Opens the configured URL with whatever app handles ACTION_VIEW; this row
    					// exists only when that URL is non-empty.
    					Intent moreInfoBrowser = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse( FeatureFlags.getValue("url_more_about_international_calls") ) );
    					startActivity(moreInfoBrowser);
    					break;
    				case MORE_TELTELIN_OUT_QUICK_PURCHASE_TRX_HISTORY:
    					reportClickOnItem((SettingsItem)view.getTag());
    					Intent trxHistory = new Intent (this, SelfCareWebActivity.class);
    					startActivity(trxHistory);
    					break;
    				case MORE_TELTELIN_OUT_QUICK_PURCHASE_CALL_TO_BUY_CREDITS:
    					reportClickOnItem((SettingsItem)view.getTag());
    					// After the click is reported, the call itself is handed to
    					// handleTestCall.
    					handleTestCall();
            			break;
    			}
    		}
    }
    
    @Override
    protected TopBarSection getSectionName()
	{
	    // Reported as a sub-section, not as one of the top-level bar sections.
	    return TopBarSection.SUB_SECTION;
	} 
}
