/*
 * Shows a list of calling-credit packages. onCreate either calls onApplicationNotReady when the
 * application is not ready, or sets the layout and binds a StoreAdapter built from getSkuDetails
 * to the credits ListView. getSkuDetails builds four in-app SkuDetails entries from inline JSON
 * that differ only in price and description and share one product id. The top bar marks the
 * credits-and-plans section and sets its title.
 */
package com.tortanor.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.billing.store.iab.util.SkuDetails;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.Row;
import com.teltelin.StoreAdapter;
import com.teltelin.logging.Logger;
import com.teltelin.ui.menu.MenuActivity;
import com.teltelin.ui.topbar.TopBarSection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CreditsAndPlansActivity extends MenuActivity {

	List<String> mChildList;
	List<String> mGroupList;
	List<Row> mLaptopCollection;
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
        // In the not-ready branch no content view is set and mListView stays null.
        if (!isApplicationReady)
        {
        	onApplicationNotReady();
        }		else		{
			setContentView(LayoutIds.creditsAndPlans);
			
			StoreAdapter storeAdapter = new StoreAdapter(this, getSkuDetails());
			mListView = (ListView) findViewById(ViewIds.creditsList);
			mListView.setAdapter(storeAdapter);
		}
	}
	
  @Override
  protected TopBarSection getSectionName()
  {
    return TopBarSection.MORE_CREDITS_AND_PLANS;
  }
  
  @Override
  protected void setTopMenu()
  {
    super.setTopMenu();
    this.mTitleFragment.setTitle(getString(Strings.creditsAndPlansTitle));
  }

	private List<SkuDetails> getSkuDetails()
	{
		List<SkuDetails> users = new ArrayList<SkuDetails>();
		// A JSONException from any entry is logged and the entries added before it are still
		// returned, so the list can hold fewer than four items.
		try {
			users.add(new SkuDetails("inapp","{  \"productId\": \"PayAsYouGo5usd\",  \"type\": \"inapp\",   \"price\": \"4.99$\",  \"title\": \"Sample Calling Credit\", \"description\": \"Credits Package for 4.99 USD see rates for more information\"}"));
			users.add(new SkuDetails("inapp","{  \"productId\": \"PayAsYouGo5usd\",  \"type\": \"inapp\",   \"price\": \"9.99$\",  \"title\": \"Sample Calling Credit\", \"description\": \"Credits Package for 9.99 USD see rates for more information\"}"));
			users.add(new SkuDetails("inapp","{  \"productId\": \"PayAsYouGo5usd\",  \"type\": \"inapp\",   \"price\": \"14.99$\",  \"title\": \"Sample Calling Credit\", \"description\": \"Credits Package for 14.99 USD see rates for more information\"}"));		
			users.add(new SkuDetails("inapp","{  \"productId\": \"PayAsYouGo5usd\",  \"type\": \"inapp\",   \"price\": \"19.99$\",  \"title\": \"Sample Calling Credit\", \"description\": \"Credits Package for 19.99 USD see rates for more information\"}"));


		}
		catch (JSONException e)
		{
			Logger.logException(CreditsAndPlansActivity.class +":getSkuDetails", e);
		}
		return users;
	}
  /**
   * Assigned only in the ready branch of onCreate.
   */
  ListView mListView;

}
